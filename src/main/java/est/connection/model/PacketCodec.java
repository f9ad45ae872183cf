/*
 * Reads and writes the three length bytes of a frame header.
 */
package est.connection.model;

/**
 * The 7-byte frame header: id (1 byte), type (1), flag (1), reserved (1), body length (3,
 * big-endian). The length counts only the body.
 */
public class PacketCodec {
    /** The largest body that fits the reader's buffer with its header. */
    public static final int MAX_BODY = 1000000 - 7;

    public static int readLength(byte[] b, int off) {
        // Masking with 0xff stops sign extension, so bytes 0x00 0x01 0x2C give 300. The largest
        // three-byte value, 16777215, is above MAX_BODY and gives -1.
        int len = ((b[off + 4] & 0xff) << 16) | ((b[off + 5] & 0xff) << 8) | (b[off + 6] & 0xff);
        return len > MAX_BODY ? -1 : len;
    }

    static void writeLength(byte[] b, int len) {
        // Only the low 24 bits of len are written, so a larger value would wrap.
        b[4] = (byte) (len >> 16);
        b[5] = (byte) (len >> 8);
        b[6] = (byte) len;
    }
}
