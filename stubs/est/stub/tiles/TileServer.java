/*
 * One handler serves every path and always reads the request body first. Upload paths are logged
 * into received and given fixed JSON. Any other path has .png removed and its last three segments
 * parsed as z, x and y, and a path that doesn't parse that way gets a 404.
 */
package est.stub.tiles;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the map tile servers and the track upload service, which can't be had here.
 * GET .../z/x/y.png answers a plain 256-pixel PNG placeholder for that tile (checkered by x+y,
 * shaded by zoom, with a grid line on its edges). The track uploads are answered plainly:
 * POST /generate-uuid gives a fresh 32-digit id, /put-track/... and /est-driver/... take the body
 * and report success; each upload is kept in {@link #received}. Run on 127.0.0.1; the app finds
 * it through driver.properties (map.tiles.url, track.api.host).
 */
public class TileServer {

	/** The uploads received (generate-uuid, put-track, est-driver), each as its path and body. */
	public static final java.util.Queue<java.util.Map.Entry<String, byte[]>> received = new java.util.concurrent.ConcurrentLinkedQueue<>();

	/** Serves on 127.0.0.1:port; call stop(0) on the result to end it. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", TileServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] sent;
		try (InputStream in = ex.getRequestBody()) {
			sent = in.readAllBytes();
		}
		byte[] body;
		String type = "application/json";
		int status = 200;
		if (path.equals("/generate-uuid") || path.startsWith("/put-track/") || path.startsWith("/est-driver/"))
			received.add(new java.util.AbstractMap.SimpleEntry<>(path, sent));
		if (path.equals("/generate-uuid")) {
			body = ("{\"uuid\":\"" + UUID.randomUUID().toString().replace("-", "") + "\"}").getBytes();
		} else if (path.startsWith("/put-track/") || path.startsWith("/est-driver/")) {
			body = "{\"result\":{\"result-state\":0}}".getBytes();
		} else {
			String[] p = path.replace(".png", "").split("/");
			try {
				int n = p.length;
				body = tile(Integer.parseInt(p[n - 3]), Integer.parseInt(p[n - 2]), Integer.parseInt(p[n - 1]));
				type = "image/png";
			} catch (RuntimeException e) {
				status = 404;
				body = "no such tile".getBytes();
				type = "text/plain";
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static byte[] tile(int z, int x, int y) throws IOException {
		BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		int shade = 200 + (z % 4) * 12;
		g.setColor((x + y) % 2 == 0 ? new Color(shade, shade, shade - 30) : new Color(shade - 25, shade, shade - 25));
		g.fillRect(0, 0, 256, 256);
		g.setColor(new Color(150, 150, 150));
		g.drawRect(0, 0, 255, 255);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Starts the tile server on 8490 and the upload answers on the code's ports 8200 and 8359. */
	public static void main(String[] args) throws IOException {
		start(8490);
		start(8200);
		start(8359);
		System.out.println("tile stand-in on 127.0.0.1:8490 (uploads on 8200, 8359)");
	}
}
