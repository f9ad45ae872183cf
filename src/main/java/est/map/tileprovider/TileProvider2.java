/*
 * Copies a tile stream to a per-thread temporary file, then renames that file to the tile's final
 * cache name and returns the number of bytes copied.
 */
package est.map.tileprovider;

import est.map.data.CachePaths;
import est.map.data.StreamUtils;
import est.map.data.TileKey;
import est.map.projection.MapProjection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stores downloaded tiles in the offline cache, where TileProvider and the region downloader
 * look for them: CachePaths.tileDir/&lt;projection.getTileFileName(key)&gt;.tile.
 */
public class TileProvider2 {

	/**
	 * Writes the stream to the tile's cache file and returns the bytes stored. The file is written
	 * under a temporary name first, so a reader never sees half a tile.
	 */
	public long loadTile(MapProjection projection, TileKey key, InputStream in) throws IOException {
		// Called every time, so a cache folder that was removed is recreated before writing.
		CachePaths.tileDir.mkdirs();
		String name = projection.getTileFileName(key);
		// The thread id in the name keeps two loader threads that store the same tile from writing
		// into one temporary file.
		File tmp = new File(CachePaths.tileDir, name + ".tmp" + Thread.currentThread().getId());
		OutputStream out = new FileOutputStream(tmp);
		long n;
		try {
			n = StreamUtils.copy(in, out);
		} finally {
			// The stream is closed before the rename, so the data is in the file when it takes its
			// final name.
			StreamUtils.closeQuietly(out);
		}
		// If the rename fails, the temporary file is deleted and the caller gets an IOException
		// instead of a half-written tile.
		if (!tmp.renameTo(new File(CachePaths.tileDir, name + ".tile"))) {
			tmp.delete();
			throw new IOException("cannot store tile " + key);
		}
		return n;
	}
}
