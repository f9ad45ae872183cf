// Stand-in for the protobuf-nano runtime's CodedOutputByteBufferNano (GTM v3 SDK): writes fields
// into a byte array sized by the message's a(), and computes their sizes.
package com.google.tagmanager.a.a;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class b_2 {
    private final byte[] buffer;
    private int pos;

    public b_2(byte[] buffer) {
        this.buffer = buffer;
    }

    /** The number of bytes written so far. */
    public int position() {
        return pos;
    }

    public void a(int field, int value) throws IOException {
        varint(field << 3);
        varint(value);
    }

    public void a(int field, long value) throws IOException {
        varint(field << 3);
        varint(value);
    }

    public void a(int field, boolean value) throws IOException {
        varint(field << 3);
        varint(value ? 1 : 0);
    }

    public void a(int field, float value) throws IOException {
        varint(field << 3 | 5);
        int bits = Float.floatToIntBits(value);
        raw(new byte[] {(byte) bits, (byte) (bits >> 8), (byte) (bits >> 16), (byte) (bits >> 24)});
    }

    public void a(int field, String value) throws IOException {
        varint(field << 3 | 2);
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        varint(bytes.length);
        raw(bytes);
    }

    public void a(int field, f message) throws IOException {
        varint(field << 3 | 2);
        // The size is recomputed through a() here, where protobuf-nano's writer writes the size
        // cached by the message; the bytes come out the same.
        varint(message.a());
        message.a(this);
    }

    public static int b(int field, int value) {
        return b(field << 3) + b(value);
    }

    public static int b(int field, long value) {
        return b(field << 3) + size(value);
    }

    public static int b(int field, boolean value) {
        return b(field << 3) + 1;
    }

    public static int b(int field, float value) {
        return b(field << 3) + 4;
    }

    public static int b(int field, String value) {
        return b(field << 3) + b(value);
    }

    public static int b(int field, f message) {
        int size = message.a();
        return b(field << 3) + b(size) + size;
    }

    /** The size of an int32 without its tag: negative values take ten bytes. */
    public static int b(int value) {
        return size(value);
    }

    /** The size of a string without its tag: its length and its UTF-8 bytes. */
    public static int b(String value) {
        int length = value.getBytes(StandardCharsets.UTF_8).length;
        return b(length) + length;
    }

    private static int size(long value) {
        int size = 1;
        while ((value & ~0x7fL) != 0) {
            value >>>= 7;
            size++;
        }
        return size;
    }

    void varint(long value) throws IOException {
        while (true) {
            if ((value & ~0x7fL) == 0) {
                raw(new byte[] {(byte) value});
                return;
            }
            raw(new byte[] {(byte) ((value & 0x7f) | 0x80)});
            value >>>= 7;
        }
    }

    void raw(byte[] bytes) throws IOException {
        if (bytes.length > buffer.length - pos) {
            // A plain IOException here; protobuf-nano throws OutOfSpaceException, an IOException
            // subclass.
            throw new IOException("CodedOutputStream was writing to a flat byte array and ran out of space.");
        }
        System.arraycopy(bytes, 0, buffer, pos, bytes.length);
        pos += bytes.length;
    }
}
