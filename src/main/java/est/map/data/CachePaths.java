/*
 * Static, non-final locations computed once when the class loads, from the external storage root.
 * Since they can be reassigned, note that tileDir keeps the cashRoot it was built with.
 */
package est.map.data;

import android.os.Environment;

import java.io.File;

/**
 * Where the offline map lives on external storage: region files under cashRoot/cash&lt;source&gt;,
 * tiles in tileDir as &lt;projection.getTileFileName(key)&gt;.tile.
 */
public class CachePaths {
	public static File cashRoot = new File(Environment.getExternalStorageDirectory(), "est/map");
	public static File tileDir = new File(cashRoot, "tiles");
}
