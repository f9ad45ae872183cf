/*
 * Tests SocketConnector's framing without a network. A fake SocketTransport takes each read from
 * the reads queue and records each write in the writes queue, and the test, as listener and
 * handler, turns every callback into one entry of the events queue. connect() starts a connector,
 * waits for status 0 and drops the two handshake writes, so each test sees only its own traffic.
 * frame builds the bytes of one packet from Packet's seven-byte header and its body.
 */
package est.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import est.connection.contract.ConnectionListener;
import est.connection.contract.MessageHandler;
import est.connection.contract.SocketTransport;
import est.connection.endpoint.EndpointProvider;
import est.connection.model.Packet;
import est.driver.json.GetProfileRequest;

/** SocketReader, FactDispatcher and SocketWriter over a transport that hands out scripted reads. */
@RunWith(RobolectricTestRunner.class)
public class FramingTest implements ConnectionListener, MessageHandler {

    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<byte[]> reads = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<byte[]> writes = new LinkedBlockingQueue<>();

    @Override
    public void onStatus(int code) {
        events.add(code);
    }

    @Override
    public void onAnswer(String message) {
        events.add("answer " + message);
    }

    @Override
    public void onRequest(String message) {
        events.add("request " + message);
    }

    private final SocketTransport transport = new SocketTransport() {
        @Override
        public int read2(byte[] buf, int off, int len) throws java.io.IOException {
            try {
                // take blocks the reader thread until the test queues bytes; an empty chunk reads
                // as -1, the end of the stream.
                byte[] chunk = reads.take();
                System.arraycopy(chunk, 0, buf, off, chunk.length);
                return chunk.length == 0 ? -1 : chunk.length;
            } catch (InterruptedException e) {
                return -1;
            }
        }

        @Override
        public void write2(byte[] buf) {
            // The buffer is cloned so later changes to the caller's array cannot alter what the
            // test compares.
            writes.add(buf.clone());
        }

        @Override
        public void connect(SocketAddress dest, int timeout) {
        }

        @Override
        public void close2() {
            // Closing queues an empty chunk, which wakes a reader blocked in take and makes it see
            // the end of the stream.
            reads.add(new byte[0]);
        }
    };

    private static byte[] frame(int id, int type, String body) {
        Packet p = new Packet((byte) id, (byte) type, (byte) 0, body == null ? null : body.getBytes());
        byte[] h = new byte[7];
        p.header.writeTo(h);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(h, 0, 7);
        // Only the header is written for a packet without a body, so such a frame is seven bytes.
        if (body != null)
            out.write(p.body, 0, p.body.length);
        return out.toByteArray();
    }

    private SocketConnector connect() throws Exception {
        SocketConnector connector = new SocketConnector(this, this, transport);
        connector.connect(new EndpointProvider(new String[]{"127.0.0.1:1"}).next(), new GetProfileRequest("m", "i", "v", null));
        assertEquals(0, events.poll(5, TimeUnit.SECONDS));
        writes.poll(5, TimeUnit.SECONDS); // the handshake header
        writes.poll(5, TimeUnit.SECONDS); // and body
        return connector;
    }

    @Test
    public void framesSplitOrJoinedAcrossReadsArriveWholeAndAreAcknowledged() throws Exception {
        SocketConnector connector = connect();
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write(frame(0, 20, "{\"a\":1}"));
        all.write(frame(5, 10, "{\"b\":2}"));
        all.write(frame(7, 100, null));
        byte[] bytes = all.toByteArray();
        // Each body is seven bytes, so the frames are 14, 14 and 7 bytes, 35 in all. The first
        // read holds 3 header bytes, the second finishes frame one at byte 14 and starts frame
        // two, and the third finishes frame two and holds all of frame three.
        reads.add(Arrays.copyOfRange(bytes, 0, 3));
        reads.add(Arrays.copyOfRange(bytes, 3, 20));
        reads.add(Arrays.copyOfRange(bytes, 20, bytes.length));
        assertEquals("answer {\"a\":1}", events.poll(5, TimeUnit.SECONDS));
        // The type-10 frame with id 5 is answered by a bodiless frame of type 20 with the same id,
        // and the bodiless type-100 frame with id 7 by type 101.
        assertArrayEquals(frame(5, 20, null), writes.poll(5, TimeUnit.SECONDS));
        assertEquals("request {\"b\":2}", events.poll(5, TimeUnit.SECONDS));
        assertArrayEquals(frame(7, 101, null), writes.poll(5, TimeUnit.SECONDS));
        connector.disconnect();
    }

    @Test
    public void aLengthBeyondTheBufferIsReportedAsAnError() throws Exception {
        SocketConnector connector = connect();
        // Going by the test's name, this seven-byte header carries a length larger than the
        // reader's buffer; the report expected is status 3.
        reads.add(new byte[]{0, 20, 0, 0, (byte) 0xff, (byte) 0xff, (byte) 0xff});
        assertEquals(3, events.poll(5, TimeUnit.SECONDS));
        connector.disconnect();
    }
}
