/*
 * Builds one connection at a time. connect opens the transport on a background thread, then starts
 * a writer, a dispatcher and a reader around it and queues the handshake; stopAll undoes this in
 * order. Sends and stops share this object's lock with the setup thread, so they wait until an
 * attempt has finished.
 */
package est.connection;

import android.util.Log;

import java.net.InetSocketAddress;

import est.connection.contract.ConnectionListener;
import est.connection.contract.MessageHandler;
import est.connection.contract.SocketTransport;
import est.connection.endpoint.EndpointProvider;
import est.connection.model.Packet;
import est.connection.messages.ApiRequest;

public class SocketConnector {

    private ConnectionListener listener;
    private MessageHandler handler;

    private SocketTransport socket = null;
    private SocketReader reader = null;
    private SocketWriter writer = null;
    private FactDispatcher dispatcher = null;

    public SocketConnector(MessageHandler handler, ConnectionListener listenerIn, SocketTransport so) {
        listener = listenerIn;
        this.handler = handler;
        // A null transport falls back to EstSocket; the same transport object is reused for every
        // connect.
        if (so != null)
            socket = so;
        else
            socket = new EstSocket();
    };

    private EndpointProvider.Endpoint endpoint;
    private ApiRequest handshake;

    public synchronized void connect(EndpointProvider.Endpoint e, ApiRequest hs) {
        endpoint = e;
        handshake = hs;
        Thread t = new Thread() {
            @Override
            public void run() {
                // The lock is held for the whole connect, up to the 10000 ms timeout, so sendBytes
                // never sees a half-built set of threads.
                synchronized (SocketConnector.this) {
                    InetSocketAddress sockaddr = new InetSocketAddress(endpoint.host, endpoint.port);
                    try {
                        Log.i("est_conn", "Try connect " + endpoint.host + " " + endpoint.port);
                        socket.connect(sockaddr, 10000);
                        // Status 0 is reported before the threads exist; a failure reports 2 and
                        // returns with none created.
                        listener.onStatus(0);
                    } catch (Exception e) {
                        listener.onStatus(2);
                        Log.e("est_conn", "connect exception:" + e.getMessage());
                        return;
                    }

                    dispatcher = new FactDispatcher(handler, listener);
                    writer = new SocketWriter(socket, dispatcher);
                    // The dispatcher sends acknowledgements and request replies through the
                    // writer.
                    dispatcher.setSender(writer);
                    writer.start();
                    dispatcher.start();
                    reader = new SocketReader(socket, dispatcher);
                    reader.start();
                    // The handshake is queued only after all three threads are running.
                    sendRequest(handshake);
                    Log.i("est_conn", "socket ok");
                }
            }
        };
        // Priority 2 is below Thread.NORM_PRIORITY.
        t.setPriority(2);
        t.start();
    }

    public void disconnect() {
        stopAll();
    }

    /**
     * The writer first sends what was queued (a logoff), then the socket is closed, so a reader
     * blocked in read2 wakes up with -1 or an exception.
     */
    private synchronized void stopAll() {
        Log.i("est_conn", "stopConnect");
        try {
            if (writer != null) {
                writer.shutdown();
                writer.join(1000);
            }
        } catch (Exception e) {
        }
        if (socket != null) {
            try {
                socket.close2();
            } catch (Exception e) {
            }
        }
        try {
            if (reader != null)
                reader.shutdown();
        } catch (Exception e) {
        }
        try {
            if (dispatcher != null)
                dispatcher.shutdown();
        } catch (Exception e) {
        }
        // With writer null, sends return false until the next successful connect.
        reader = null;
        writer = null;
        dispatcher = null;
    }

    public synchronized boolean sendRequest(ApiRequest req) {
        return sendBytes(req.toBytes());
    }

    public synchronized boolean sendText(String req) {
        Log.i("est_conn", req);
        return sendBytes(req.getBytes());
    }

    /**
     * Wraps the bytes in a type 10 packet with id 0; true means queued, not yet written.
     */
    public synchronized boolean sendBytes(byte[] b) {
        if (writer == null)
            return false;
        Packet packet = new Packet((byte) 0, (byte) 10, (byte) 0, b);
        writer.send(packet);
        return true;
    }

}
