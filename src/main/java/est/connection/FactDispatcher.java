/*
 * Runs queued FactTasks one at a time on its own thread, handing each task this object so it can
 * route packets or report status. Reader and writer threads enqueue; after shutdown the loop ends,
 * and tasks still queued are not run. Replies go out through the PacketSender set by setSender,
 * and text goes to the MessageHandler.
 */
package est.connection;

import android.util.Log;

import java.util.LinkedList;

import est.connection.contract.ConnectionListener;
import est.connection.contract.Dispatcher;
import est.connection.contract.FactTask;
import est.connection.contract.MessageHandler;
import est.connection.contract.PacketSender;
import est.connection.model.Packet;

public class FactDispatcher extends Thread implements Dispatcher {

    private final LinkedList<FactTask> queue = new LinkedList<>();
    public boolean running = true;
    private ConnectionListener listener;
    private MessageHandler handler;
    private PacketSender sender;

    public FactDispatcher(MessageHandler messageReceivedListener, ConnectionListener l) {
        listener = l;
        handler = messageReceivedListener;
    }

    @Override
    public synchronized void enqueue(FactTask ft) {
        Log.w("est_conn", "FactRec newFact");
        // After shutdown, new tasks are dropped.
        if (!running)
            return;
        queue.add(ft);
        try {
            notify();
        }
        catch(Exception e) {}
    }


    @Override
    public void run() {
        super.run();
        for (; running; ) {
            FactTask qpack = null;

            try {
                // The poll runs under the same lock that enqueue holds.
                synchronized (this) {
                    qpack = queue.poll();
                }
            }
            catch(Exception e) {}

            if (qpack == null) {
                // The queue and the running flag are checked again under the lock before waiting.
                synchronized (this) {
                    try {
                        if (queue.isEmpty() && running)
                            this.wait();
                    } catch (Exception e) {
                    }
                }
                continue;
            }
            qpack.process(this);
        }
        Log.w("est_conn", "FactRec doInBackground end");
        sender = null;
        handler = null;
        listener = null;
    }

    void acknowledge(Packet p) {
        // A type 100 packet is answered with type 101 under the same header id.
        Packet ack = new Packet(p.header.id, (byte) 101, (byte)0, (byte) 0);
        // The sender is read once, so a concurrent setSender cannot change it between the check
        // and the send.
        PacketSender s = sender;
        if (s != null)
            s.send(ack);
    }

    void deliverAnswer(Packet p) {
        if (p == null)
            return;
        if (p.body == null)
            return;
        // The body is decoded with the platform's default charset.
        String m = new String(p.body);
        Log.w("est_conn", "answer " + m);
        handler.onAnswer(m);
    }

    void handleRequest(Packet p) {
        if (p == null)
            return;
        String m = new String(p.body);
        // The request is answered at once with a type 20 packet carrying its id, before the
        // handler runs.
        Packet pack = new Packet(p.header.id, (byte) 20, (byte)0, (byte) 0);
        PacketSender s = sender;
        if (s != null)
            s.send(pack);
        Log.w("est_conn", "request " + m);
        handler.onRequest(m);
    }

    public void setSender(PacketSender s) {
        this.sender = s;
    }

    public synchronized void shutdown() {
        Log.w("est_conn", "FactRec stop!");
        running = false;
        this.notify();
    }

    @Override
    public void dispatch(Packet p) {
        // Packets of any other type are ignored.
        if (p.header.type == 100)
            acknowledge(p);
        else
        if (p.header.type == 20)
            deliverAnswer(p);
        else
        if (p.header.type == 10)
            handleRequest(p);
    }

    @Override
    public void reportStatus(int status) {
        // Status codes from tasks go to the listener, which SocketConnector sets to its
        // ConnectionManager.
        listener.onStatus(status);
    }
}
