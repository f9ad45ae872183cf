/*
 * Checks TileProvider's two sources of tiles against a local HttpServer from TileServer. A PNG
 * placed in the cache folder is returned when the projection is set to cache only; otherwise a
 * tile is fetched and written to that folder. setUp gives each test its own server and sets the
 * static CachePaths.tileDir and MapProjection.tileServer.
 */
package est.map.tileprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import est.map.data.CachePaths;
import est.map.data.TileKey;
import est.map.projection.MapProjection;
import est.map.view.MapController;
import est.stub.tiles.TileServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TileProviderTest {
	HttpServer server;
	MapProjection projection = MapController.createProjection(0);
	TileProvider provider;

	@Before
	public void setUp() throws Exception {
		CachePaths.tileDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tiles");
		// Port 0 lets the system choose a free port, which is read back below to build the URL.
		server = TileServer.start(0);
		provider = new TileProvider(RuntimeEnvironment.getApplication(), projection, new Handler(Looper.getMainLooper()));
		MapProjection.tileServer = "http://127.0.0.1:" + server.getAddress().getPort();
		provider.setZoomLevel(12);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * getTile returns null until the tile is loaded, so this polls up to 250 times at 20 ms (about
	 * 5 s) and gives null if the tile never comes.
	 */
	Bitmap await(TileKey key) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			Bitmap b = provider.getTile(key);
			if (b != null) return b;
			Thread.sleep(20);
		}
		return null;
	}

	@Test
	public void fillsTileFromTheCacheFolder() throws Exception {
		projection.cacheMode = 2; // cache only: the stand-in is never asked
		TileKey key = new TileKey(12, 2476, 1280);
		CachePaths.tileDir.mkdirs();
		Bitmap red = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		// Written under the name the projection derives for the key plus .tile, so the provider
		// finds it.
		try (FileOutputStream out = new FileOutputStream(new File(CachePaths.tileDir, projection.getTileFileName(key) + ".tile"))) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Bitmap tile = await(key);
		assertNotNull(tile);
		assertEquals(Color.RED, tile.getPixel(128, 128));
		TileKey missing = new TileKey(12, 2477, 1280);
		provider.getTile(missing);
		while (!provider.pending.isEmpty()) Thread.sleep(10);
		assertNull(provider.getTile(missing));
	}

	@Test
	public void fillsTileFromTheTileSourceAndStoresIt() throws Exception {
		TileKey key = new TileKey(12, 2477, 1281);
		Bitmap tile = await(key);
		assertNotNull(tile);
		assertEquals(256, tile.getWidth());
		assertTrue(new File(CachePaths.tileDir, projection.getTileFileName(key) + ".tile").length() > 0);
	}
}
