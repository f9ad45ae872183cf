// Stand-in for the protobuf-nano runtime's UnknownFieldData (GTM v3 SDK): one field that the
// message did not know, kept as its tag and its raw bytes.
package com.google.tagmanager.a.a;

import java.util.Arrays;

public final class UnknownFieldData {
    final int tag;
    final byte[] bytes;

    UnknownFieldData(int tag, byte[] bytes) {
        this.tag = tag;
        this.bytes = bytes;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UnknownFieldData && tag == ((UnknownFieldData) o).tag
                && Arrays.equals(bytes, ((UnknownFieldData) o).bytes);
    }

    @Override
    public int hashCode() {
        return 31 * tag + Arrays.hashCode(bytes);
    }
}
