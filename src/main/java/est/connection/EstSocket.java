/*
 * Adapts a plain java.net.Socket to the SocketTransport calls the reader, writer and connector
 * use; each connect opens a fresh socket, and close2 drops it.
 */
package est.connection;

import android.util.Log;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;

import est.connection.contract.SocketTransport;

public class EstSocket implements SocketTransport {
    Socket socket;

    public EstSocket() {
    }

    @Override
    public int read2(byte[] buf, int off, int len) throws IOException {
        int i = -1;
        try {
            // Once close2 has nulled the socket, the NullPointerException is swallowed and -1 is
            // returned, which the reader takes as end of stream.
            i = socket.getInputStream().read(buf, off, len);
        } catch (NullPointerException e) {
        }
        return i;
    }

    @Override
    public void write2(byte[] buf) throws IOException {
        try {
            // Any write failure is swallowed, so no IOException leaves this method.
            socket.getOutputStream().write(buf);
        } catch (Exception e) {
        }
    }

    @Override
    public void connect(SocketAddress dest, int timeout) throws IOException {
        socket = new Socket();
        socket.connect(dest, timeout);
    }

    @Override
    public void close2() {
        Log.i("est_conn", "EstSocket close");
        try {
            socket.getInputStream().close();
        } catch (Exception e) {
        }
        try {
            socket.getOutputStream().close();
        } catch (Exception e) {
        }
        try {
            socket.close();
        } catch (Exception e) {
        }
        socket = null;
    }
}
