/*
 * Builds a container-tag Resource with every field set, writes it, reads the bytes back into a new
 * Resource, and checks that the two are equal and that writing the copy gives the same bytes
 * again. write sizes its array from message.a() and asserts that writing stopped exactly at the
 * array's end, so a size that disagrees with what is written fails there.
 */
package com.google.analytics.containertag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.analytics.midtier.proto.containertag.TypeSystem;
import com.google.tagmanager.a.a.a_2;
import com.google.tagmanager.a.a.b_2;
import com.google.tagmanager.a.a.f;

import org.junit.Test;

public class ContainerTagProtoTest {

    private static byte[] write(f message) throws Exception {
        byte[] bytes = new byte[message.a()];
        b_2 output = new b_2(bytes);
        message.a(output);
        assertEquals(bytes.length, output.position());
        return bytes;
    }

    @Test
    public void resourceRoundTripsThroughItsOwnWriteAndMerge() throws Exception {
        ContainerTagProto.Pair pair = new ContainerTagProto.Pair();
        pair.key = 3;
        pair.value = -7;
        TypeSystem.Value value = new TypeSystem.Value();
        value.b(new a_2(write(pair)));

        ContainerTagProto.Resource resource = new ContainerTagProto.Resource();
        resource.includes = new String[] {"inc"};
        resource.excludes = new String[] {"ex1", "ex2"};
        resource.values = new TypeSystem.Value[] {value};
        resource.pairs = new ContainerTagProto.Pair[] {pair, new ContainerTagProto.Pair()};
        resource.label = "label \u00e9";
        resource.sequence = "12";
        resource.info = new ContainerTagProto.VersionInfo();
        resource.info.high = 1 << 20;
        resource.weight = 2.5f;
        resource.enabled = true;
        resource.flags = new String[] {"f"};
        resource.kind = 130;
        byte[] bytes = write(resource);

        ContainerTagProto.Resource read = new ContainerTagProto.Resource();
        read.b(new a_2(bytes));
        assertEquals(resource, read);
        assertArrayEquals(new String[] {"ex1", "ex2"}, read.excludes);
        assertEquals(-7, read.pairs[0].value);
        assertEquals(2.5f, read.weight, 0f);
        // Writing the copy must give byte-for-byte the same output, which checks field order and
        // encoding as well as equality.
        assertArrayEquals(bytes, write(read));
    }
}
