/*
 * Holds one frame's header and body, building frames to send and decoding received ones under
 * PacketCodec's length rule.
 */
package est.connection.model;

/**
 * One frame: a 7-byte header (see PacketCodec) and a body, null when the frame has none.
 */
public class Packet {

    public static class Header {
        public byte id;
        public byte type;
        public byte flag;
        public byte reserved;
        public int length;

        public void writeTo(byte[] h) {
            h[0] = id;
            h[1] = type;
            h[2] = flag;
            h[3] = reserved;
            // Bytes 4 to 6 take the length, so h must hold at least 7 bytes.
            PacketCodec.writeLength(h, length);
        }
    }

    public final Header header = new Header();
    public byte[] body;

    public Packet(byte id, byte type, byte flag, byte[] body) {
        header.id = id;
        header.type = type;
        header.flag = flag;
        // The length is taken from the body, 0 for null, so the header always agrees with what is
        // sent.
        header.length = body == null ? 0 : body.length;
        this.body = body;
    }

    /** A frame with no body. */
    public Packet(byte id, byte type, byte flag, byte reserved) {
        this(id, type, flag, null);
        // Set after the delegated constructor, which leaves reserved at 0.
        header.reserved = reserved;
    }

    /**
     * Reads the frame at off; the caller has checked that the whole frame is in the buffer. Null
     * when the length is not valid.
     */
    public static Packet decode(byte[] b, int off) {
        int len = PacketCodec.readLength(b, off);
        // readLength gives -1 for a length above MAX_BODY, so no body array is allocated from a
        // bad header.
        if (len < 0)
            return null;
        byte[] body = null;
        // A zero length leaves body null, the same as a frame built with no body; for a length of
        // 300 the body is copied from off+7 through off+306.
        if (len > 0) {
            body = new byte[len];
            System.arraycopy(b, off + 7, body, 0, len);
        }
        Packet p = new Packet(b[off], b[off + 1], b[off + 2], body);
        p.header.reserved = b[off + 3];
        p.header.length = len;
        return p;
    }
}
