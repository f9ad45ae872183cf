/*
 * Serves tiles to the overlays from an in-memory cache and loads misses on two low-priority
 * background threads. getTile checks memory and queues one load per file name, which is tracked in
 * pending. load drops requests that no longer match the current projection or the two levels being
 * drawn. It then downloads into the cache folder through TileProvider2 when that is allowed,
 * decodes the file, keeps the bitmap in memory and messages the handler so the view redraws.
 * projection and zoomLevel are written on the UI side and read by the loader threads, hence
 * volatile.
 */
package est.map.tileprovider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.util.LruCache;

import est.driver.utils.DriverProperties;
import est.map.data.CachePaths;
import est.map.data.NamedThreadFactory;
import est.map.data.StreamUtils;
import est.map.data.TileKey;
import est.map.projection.MapProjection;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hands the map its tiles. getTile answers from memory; a tile not there is loaded in the
 * background from the offline cache folder or, unless the projection's cache mode is 2 (isolate),
 * fetched from the tile source and stored in the cache first. Each tile that arrives is reported
 * to the handler, so the map redraws as tiles come in.
 */
public class TileProvider {
	private final Handler onTileLoaded;
	private final TileProvider2 store = new TileProvider2();
	/**
	 * LruCache counts entries unless sizeOf is overridden, so this holds the 96 most recently used
	 * bitmaps.
	 */
	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(96);
	/**
	 * File names that are queued or loading: getTile adds them and load removes them in its
	 * finally, so a tile is queued at most once at a time.
	 */
	final Set<String> pending = Collections.synchronizedSet(new HashSet<String>());
	private final ExecutorService loader = Executors.newFixedThreadPool(2, new NamedThreadFactory(Thread.MIN_PRIORITY, "tiles"));
	private volatile MapProjection projection;
	private volatile int zoomLevel;

	public TileProvider(Context context, MapProjection projection, Handler onTileLoaded) {
		this.projection = projection;
		this.onTileLoaded = onTileLoaded;
		// The URL lives in a static field of MapProjection, so setting it here applies to every
		// projection.
		MapProjection.tileServer = DriverProperties.getInstance(context).getTileServer();
	}

	/** Requests for other levels than this one and the one below it are dropped when their turn comes. */
	public void setZoomLevel(int zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	public void setProjection(MapProjection projection) {
		this.projection = projection;
		// Bitmaps of the old source are dropped; their names carry that source's name, so new
		// lookups would never hit them.
		memory.evictAll();
	}

	/** The tile if it is in memory; otherwise null, and the tile is loaded in the background. */
	public Bitmap getTile(TileKey key) {
		// Read once, so the cache name, the queued load and the later staleness checks all refer
		// to the same projection.
		final MapProjection proj = projection;
		final String name = proj.getTileFileName(key);
		Bitmap bitmap = memory.get(name);
		// add returns false when the tile is already pending, so frames repeated during a load do
		// not queue duplicates.
		if (bitmap == null && pending.add(name)) {
			loader.execute(new Runnable() {
				@Override
				public void run() {
					load(proj, key, name);
				}
			});
		}
		return bitmap;
	}

	void load(MapProjection proj, TileKey key, String name) {
		try {
			// With zoomLevel 14, only levels 14 and 13 are loaded; stale requests touch neither
			// disk nor network, and the finally lets them be queued again later.
			if (proj != projection || key.zoom > zoomLevel || key.zoom < zoomLevel - 1) return;
			File file = new File(CachePaths.tileDir, name + ".tile");
			// In cache mode 2 nothing is downloaded, so a tile missing from the folder stays
			// absent.
			if (!file.exists() && proj.cacheMode != 2) {
				download(proj, key);
			}
			// decodeFile gives null for an unreadable file; such a tile is neither cached nor
			// announced.
			Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
			// The source may have changed during the download; the file stays on disk but is not
			// put in memory.
			if (bitmap != null && proj == projection) {
				memory.put(name, bitmap);
				onTileLoaded.sendEmptyMessage(0);
			}
		} catch (IOException e) {
			Log.w("tiles", "tile " + key + ": " + e);
		} finally {
			pending.remove(name);
		}
	}

	private void download(MapProjection proj, TileKey key) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(proj.getTileUrl(key)).openConnection();
		// Seven-second limits on connecting and reading, so a stalled server releases its loader
		// thread.
		connection.setConnectTimeout(7000);
		connection.setReadTimeout(7000);
		try {
			// Any status other than 200 fails the tile before a file is written; a later getTile
			// queues it again.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			try {
				store.loadTile(proj, key, in);
			} finally {
				StreamUtils.closeQuietly(in);
			}
		} finally {
			connection.disconnect();
		}
	}
}
