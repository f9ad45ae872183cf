/*
 * The four socket operations the link needs: connect with a timeout, read into a slice of a
 * buffer, write a whole array, and close without a checked exception.
 */
package est.connection.contract;

import java.io.IOException;
import java.net.SocketAddress;

public interface SocketTransport {
    int read2(byte[] buf, int off, int len) throws IOException;

    void write2(byte[] buf) throws IOException;

    void connect(SocketAddress dest, int timeout) throws IOException;

    void close2();
}
