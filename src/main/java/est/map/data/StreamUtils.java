/*
 * Two stateless stream helpers: a buffered copy and a close that swallows IOException.
 */
package est.map.data;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
	/**
	 * Copies until the end of the input and returns the number of bytes copied; neither stream is
	 * closed.
	 */
	public static long copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		long total = 0;
		// read returns -1 only at end of stream, and total is increased only after each chunk is
		// written.
		for (int n; (n = in.read(buffer)) != -1; total += n) {
			out.write(buffer, 0, n);
		}
		return total;
	}

	public static void closeQuietly(Closeable c) {
		// Null is accepted, so it can run in a finally block for a stream that never opened.
		if (c == null) return;
		try {
			c.close();
		} catch (IOException e) {
			// nothing to do: the stream is being discarded
		}
	}
}
