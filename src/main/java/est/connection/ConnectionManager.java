/*
 * Keeps a connection open across the endpoints an EndpointProvider hands out. connect stores the
 * provider and handshake and starts an attempt through a SocketConnector, which reports back
 * through onStatus. The status codes decide whether to try the next endpoint, retry after a delay
 * or report a loss outward, steered by the autoReconnect mode that stop sets to -1.
 */
package est.connection;

import android.util.Log;

import est.connection.contract.ConnectionListener;
import est.connection.contract.MessageHandler;
import est.connection.contract.SocketTransport;
import est.connection.endpoint.EndpointProvider;
import est.connection.messages.ApiRequest;

public class ConnectionManager implements ConnectionListener {

    private ConnectionListener listener;
    private EndpointProvider provider;
    private ApiRequest handshake;
    private SocketConnector connector;

    /**
     * hasConnected stays true after the first status 0, so later failures follow the reconnect
     * mode instead of plain endpoint rotation.
     */
    private boolean hasConnected;
    private boolean connected;
    // 0 = reconnect automatically, 1 = no reconnect, -1 = stopped
    private volatile int autoReconnect;

    public ConnectionManager(MessageHandler handlerIn, ConnectionListener listenerIn, SocketTransport so) {
        listener = listenerIn;
        autoReconnect = 1;
        hasConnected = false;
        connected = false;
        // the connector reports its status back to this instance
        connector = new SocketConnector(handlerIn, this, so);
    };

    public ConnectionManager(MessageHandler handlerIn, ConnectionListener listenerIn) {
        this(handlerIn, listenerIn, null);
    }

    public void setAutoReconnect(boolean enable) {
        autoReconnect = enable ? 0 : 1;
    }

    /**
     * Must run before start; without a provider both return at once and nothing connects.
     */
    public void connect(EndpointProvider p, ApiRequest hs) {
        provider = p;
        handshake = hs;
        connectNow();
    }

    public void start() {
        connectNow();
    }

    private void connectNow() {
        if (provider == null)
            return;
        provider.reset();
        connectEndpoint();
    }

    private void connectEndpoint() {
        if (provider == null)
            return;
        EndpointProvider.Endpoint e = provider.next();
        // Running out of endpoints is reported to the outer listener as status 2.
        if (e == null) {
            notifyListener(2);
            return;
        }
        connector.connect(e, handshake);
    }

    private void notifyListener(int code) {
        if (listener != null)
            listener.onStatus(code);
    }

    @Override
    public void onStatus(int code) {
        switch (code) {
            case 2:
                connected = false;
                Log.i("est_conn", "IMPOSS");
                // Before any success, each failure tries the provider's next endpoint until it
                // returns null.
                if (!hasConnected) {
                    connectEndpoint();
                    return;
                }
                if (autoReconnect == 0)
                    reconnectAfterDelay();
                else if (autoReconnect == 1)
                    connectEndpoint();
                return;
            case 1:
            case 3:
                connected = false;
                Log.i("est_conn", "LOST");
                // The old reader, writer and dispatcher are stopped before any retry builds new
                // ones.
                connector.disconnect();
                notifyListener(1);
                if (autoReconnect == 0)
                    reconnectAfterDelay();
                return;
            case 0:
                hasConnected = true;
                connected = true;
                notifyListener(0);
                return;
            default:
                notifyListener(code);
                return;
        }
    }

    private void reconnectAfterDelay() {
        // Sleeps one second while holding this object's lock; a stop during the sleep sets
        // autoReconnect to -1, and the check after it then cancels the retry.
        synchronized(this) {
            try {
                Thread.sleep(1000);
            }
            catch(Exception e) {
            }
        }
        if (autoReconnect != 0)
            return;
        Log.i("est_conn", "Reconnect");
        // The handshake is marked as a reconnect, and the provider's retry endpoint is used rather
        // than next.
        handshake.put("reconnect", 1);
        EndpointProvider.Endpoint e = provider.retry();
        if (e == null) {
            notifyListener(2);
            return;
        }
        connector.connect(e, handshake);
    }

    public void stop() {
        autoReconnect = -1;
        connected = false;
        connector.disconnect();
    }

    /**
     * Returns false until status 0 has arrived, and again after stop or a loss; true only means
     * the text was queued.
     */
    public boolean send(String s) {
        if (!connected)
            return false;
        return connector.sendText(s);
    }

}
