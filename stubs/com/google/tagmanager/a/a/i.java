// Stand-in for the protobuf-nano runtime's WireFormatNano (GTM v3 SDK): the empty arrays and the
// helpers for repeated and unknown fields.
package com.google.tagmanager.a.a;

import java.io.IOException;
import java.util.List;

public final class i {
    public static final int[] e = {};
    public static final String[] j = {};

    private i() {
    }

    /** Counts the fields with this tag that follow one another from the current one on. */
    public static int a(a_2 input, int tag) throws IOException {
        int count = 1;
        int start = input.pos;
        input.skip(tag);
        while (input.a() == tag) {
            input.skip(tag);
            count++;
        }
        input.pos = start;
        return count;
    }

    /** Keeps the field that follows the tag in the list; false where the tag ends a group. */
    public static boolean a(List<UnknownFieldData> list, a_2 input, int tag) throws IOException {
        int start = input.pos;
        if (!input.skip(tag)) {
            return false;
        }
        byte[] bytes = new byte[input.pos - start];
        System.arraycopy(input.buffer, start, bytes, 0, bytes.length);
        list.add(new UnknownFieldData(tag, bytes));
        return true;
    }

    public static void a(List<UnknownFieldData> list, b_2 output) throws IOException {
        if (list != null) {
            for (UnknownFieldData field : list) {
                output.varint(field.tag);
                output.raw(field.bytes);
            }
        }
    }

    public static int a(List<UnknownFieldData> list) {
        int size = 0;
        if (list != null) {
            for (UnknownFieldData field : list) {
                size += b_2.b(field.tag) + field.bytes.length;
            }
        }
        return size;
    }
}
