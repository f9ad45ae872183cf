package est.connection;

import android.util.Log;

import java.io.IOException;

import est.connection.contract.Dispatcher;
import est.connection.contract.SocketTransport;
import est.connection.model.DisconnectEvent;
import est.connection.model.ErrorEvent;
import est.connection.model.Packet;
import est.connection.model.PacketCodec;
import est.connection.model.PacketEvent;

/**
 * Reads raw bytes into one buffer, cuts them into frames of a 7-byte header plus body, and hands
 * each frame to the dispatcher.
 */
public class SocketReader extends Thread {

    private SocketTransport socket;
    private Dispatcher dispatcher;
    public boolean running = true;


    public SocketReader(SocketTransport sa, Dispatcher pd) {
        socket = sa;
        dispatcher = pd;
        Log.i("est_conn", "SockReader constructed");
    }


    @Override
    public void run() {
        super.run();
        Log.i("est_conn", "SockReader begin work");
        // A frame larger than about 1 MB can never fit, so the buffer fills and reads of length
        // zero follow.
        byte[] buf = new byte[1000000];
        int bufsize = 0;
        for (; running;) {
            int n = 0;
            try {
                n = socket.read2(buf, bufsize, buf.length - bufsize);
                Log.i("est_conn", "SockReader read " + n + " bytes");

                if (!running)
                    break;

                // End of stream queues one DisconnectEvent so the dispatcher reports the loss on
                // its own thread.
                if (n == -1) {
                    // input stream closed, no more bytes can be read
                    running = false;
                    if (dispatcher != null)
                        dispatcher.enqueue(new DisconnectEvent());
                    break;
                }
                // n could be zero:
                bufsize += n;
                // ------ PARSE FRAME
                if (n > 0)
                    bufsize = parseFrames(buf, bufsize);
            } catch (IOException e) {
                Log.e("est_conn", "SockReader read Exception ");
                running = false;
                Dispatcher d = dispatcher;
                if (d != null)
                    d.enqueue(new DisconnectEvent());
                break;
            }
        }
        Log.i("est_conn", "SockReader doInBackground end");
        socket = null;
        dispatcher = null;
    }

    public void shutdown() {
        Log.i("est_conn", "SockReader stop!");
        running = false;
    }

    /**
     * @param b buffer in and out
     * @param n bytes to get parsed
     * @return number of unparsed bytes left at the start of the buffer
     */
    private int parseFrames(byte[] b, int n) {
        // ------ PARSE FRAMES
        if (n < 7)
            return n;
        // For example, with 20 buffered bytes and a complete 12-byte frame at the start, the
        // remaining 8 bytes are moved to index 0 and 8 is returned.
        int offs = 0;
        for (; ; ) {
            int advance = parseFrame(b, offs, n);
            if (advance == 0) {
                // not enough bytes for the next frame
                if (offs == 0)
                    return n; // nothing
                // Every byte was used by whole frames, so the buffer starts empty.
                if (offs >= n)
                    return 0; // all bytes
                int rest = n - offs;
                System.arraycopy(b, offs, b, 0, rest);
                return rest; // less bytes
            }
            if (advance == -1) {
                // error reason
                return 0; // kill all available bytes
            }
            offs += advance; // further
        }
    }

    /**
     * @param b   buffer to parse
     * @param off bytes before are no longer needed
     * @param n   total bytes of buffer
     * @return advance within buffer
     */
    private int parseFrame(byte[] b, int off, int n) {
        // At least 7 bytes are needed before the length field can be read.
        if (n < off + 7)
            return 0; // parsing header is not safe
        int len = PacketCodec.readLength(b, off);
        if (len == -1) {
            dispatcher.enqueue(new ErrorEvent());
            return -1;
        }
        // The length field counts only the body; the frame adds 7 header bytes.
        len += 7;
        if (n - off < len)
            return 0; // body to short

        // ------ DECODE FRAME
        Packet p = Packet.decode(b, off);
        if (p == null) {
            // could not decode byte[]
            dispatcher.enqueue(new ErrorEvent());
            return -1;
        }
        dispatcher.enqueue(new PacketEvent(p));
        return p.header.length + 7;
    }

}
