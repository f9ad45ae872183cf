/*
 * Owns the write side of one connection: other threads call send to queue packets, and this thread
 * writes them to the transport in queue order. shutdown lets it finish the queue before ending,
 * and a write error is reported to the dispatcher as a DisconnectEvent.
 */
package est.connection;

import android.util.Log;

import java.io.IOException;
import java.util.LinkedList;

import est.connection.contract.Dispatcher;
import est.connection.contract.PacketSender;
import est.connection.contract.SocketTransport;
import est.connection.model.DisconnectEvent;
import est.connection.model.Packet;

public class SocketWriter extends Thread implements PacketSender {

    /**
     * Guarded by this object's lock, which send, shutdown and the polling step share.
     */
    private LinkedList<Packet> outbox = new LinkedList<Packet>();
    public boolean running = true;
    private SocketTransport socket;
    private Dispatcher dispatcher;

    SocketWriter(SocketTransport sa, Dispatcher pd) {
        socket = sa;
        dispatcher = pd;
    }

    @Override
    public void run() {
        super.run();
        // 7-byte frame header
        byte[] h = new byte[7];
        // Each packet is written as the 7-byte header, then its body if it has one.
        // After shutdown the loop goes on until what was queued before it is written.
        for (; running || !outbox.isEmpty(); ) {
            Packet pack = null;
            try {
                try {
                    // The poll runs under the lock, and wait() rechecks the outbox before waiting.
                    synchronized (this) {
                        pack = outbox.poll();
                    }
                } catch(Exception e) {}
                if (pack != null) {
                    pack.header.writeTo(h);
                    socket.write2(h);
                    if (pack.body != null)
                        socket.write2(pack.body);
                    // The logged size comes from the header length field, not from the body array.
                    Log.i("est_conn", "SockWriter wrote " + (7 + pack.header.length) + " bytes");
                } else {
                    synchronized (this) {
                        try {
                            if (running && outbox.isEmpty()) this.wait();
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (IOException e) {
                Log.e("est_conn", "SockWriter exception " + e.getMessage());
                // Packets still queued after the error are not written.
                dispatcher.enqueue(new DisconnectEvent());
                break;
            }
        }
        Log.i("est_conn", "SockWriter doInBackground end");
        socket = null;
        dispatcher = null;
    }

    @Override
    public synchronized void send(Packet p) {
        // Packets sent after shutdown are dropped, so nothing is added once the drain has begun.
        if (!running)
            return;
        outbox.add(p);
        notify();
    }

    /**
     * Wakes a waiting writer so it sees running false and ends once the outbox is empty.
     */
    public synchronized void shutdown() {
        Log.i("est_conn", "SockWriter stop!");
        running = false;
        notify();
    }
}
