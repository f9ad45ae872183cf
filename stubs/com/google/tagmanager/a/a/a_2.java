// Stand-in for the protobuf-nano runtime's CodedInputByteBufferNano (GTM v3 SDK): reads tags,
// varints, fixed 32/64-bit values, strings and nested messages from a byte array.
package com.google.tagmanager.a.a;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class a_2 {
    final byte[] buffer;
    int pos;
    private int limit;
    private int lastTag;

    public a_2(byte[] data) {
        this(data, 0, data.length);
    }

    public a_2(byte[] data, int offset, int length) {
        buffer = data;
        pos = offset;
        limit = offset + length;
    }

    /** readTag: the next field's tag, or 0 at the end of the input or of the current message. */
    public int a() throws IOException {
        if (pos == limit) {
            return lastTag = 0;
        }
        lastTag = (int) varint();
        if (lastTag == 0) {
            // Errors are plain IOExceptions here, where the protobuf-nano reader throws
            // InvalidProtocolBufferNanoException, an IOException subclass.
            throw new IOException("Protocol message contained an invalid tag (zero).");
        }
        return lastTag;
    }

    /** readFloat */
    public float c() throws IOException {
        return Float.intBitsToFloat((int) fixed(4));
    }

    /** readInt64 */
    public long d() throws IOException {
        return varint();
    }

    /** readInt32 */
    public int e() throws IOException {
        return (int) varint();
    }

    /** readBool */
    public boolean f() throws IOException {
        return varint() != 0;
    }

    /** readString */
    public String g() throws IOException {
        int length = length();
        String s = new String(buffer, pos, length, StandardCharsets.UTF_8);
        pos += length;
        return s;
    }

    /** readMessage: merges the length-delimited message that follows into the given one. */
    public void a(f message) throws IOException {
        int length = length();
        int outer = limit;
        limit = pos + length;
        // Nesting is unbounded here; the protobuf-nano reader refuses messages nested more than 64
        // levels deep.
        message.b(this);
        if (lastTag != 0) {
            throw new IOException("Protocol message end-group tag did not match expected tag.");
        }
        limit = outer;
    }

    /** Skips the field that follows the tag; false where the tag ends a group. */
    boolean skip(int tag) throws IOException {
        switch (tag & 7) {
            case 0: varint(); return true;
            case 1: fixed(8); return true;
            case 2:
                int length = length();
                pos += length;
                return true;
            case 3:
                int t;
                while ((t = a()) != 0 && skip(t)) {
                }
                if (lastTag != ((tag & ~7) | 4)) {
                    throw new IOException("Protocol message end-group tag did not match expected tag.");
                }
                return true;
            case 4: return false;
            case 5: fixed(4); return true;
            default: throw new IOException("Protocol message tag had invalid wire type.");
        }
    }

    private int length() throws IOException {
        int length = (int) varint();
        if (length < 0 || length > limit - pos) {
            throw new IOException("Truncated message or negative size.");
        }
        return length;
    }

    private long varint() throws IOException {
        long value = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = next();
            value |= (long) (b & 0x7f) << shift;
            if (b >= 0) {
                return value;
            }
        }
        throw new IOException("Protocol message had a malformed varint.");
    }

    private long fixed(int bytes) throws IOException {
        long value = 0;
        for (int n = 0; n < bytes; n++) {
            value |= (long) (next() & 0xff) << (8 * n);
        }
        return value;
    }

    private byte next() throws IOException {
        if (pos >= limit) {
            throw new IOException("While parsing a protocol message, the input ended unexpectedly.");
        }
        return buffer[pos++];
    }
}
