/*
 * Turns geographic coordinates into pixels of a 256-pixel tile grid and back, through a normalized
 * northing in 0..1 that subclasses replace. Each projection also supplies the tile-level range,
 * the cache mode, and the file name and URL used for each tile. TileProvider reads these values,
 * and EstMapView and TileOverlay use toPixels and fromPixels to frame each drawing pass.
 */
package est.map.projection;

import android.graphics.PointF;

import est.map.data.GeoPoint;
import est.map.data.TileKey;

/**
 * A map source: how latitude and longitude become pixels of its 256-pixel tiles and where those
 * tiles are fetched. At zoom z the world is 256 * 2^z pixels square, longitude runs linearly
 * across it, and each subclass gives the north-south mapping (normalized: 0 at the top edge, 1 at
 * the bottom). This base mapping is the spherical (web) Mercator.
 */
public abstract class MapProjection {
	/** Mean earth radius in metres, as the spherical tile grids use it. */
	static final double EARTH_RADIUS = 6378137.0;

	/** The source's label, shown in the cache list and used in tile file names and URLs. */
	public String name;
	/**
	 * Tile levels outside minZoom..maxZoom are never drawn, because toZoomLevel clamps to this
	 * range.
	 */
	public int minZoom = 2;
	public int maxZoom = 18;
	/** 1: tiles missing from the offline cache are fetched from the tile source; 2: cache only. */
	public int cacheMode = 1;

	/** The tile source's base URL, from the settings (driver.properties, map.tiles.url). */
	public static String tileServer;

	double northing(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		// At the equator sin is 0 and the result is 0.5; as the latitude nears ±90 the ratio tends
		// to zero or infinity, so the poles have no finite northing.
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	double latitude(double northing) {
		// The exact inverse of the formula above: northing 0.5 gives latitude 0.
		return Math.toDegrees(Math.atan(Math.sinh((0.5 - northing) * 2 * Math.PI)));
	}

	static float worldSize(float zoom) {
		// Level 0 is a single 256-pixel tile; level 3 is 256 * 8 = 2048 pixels square.
		return (float) (256.0 * Math.pow(2, zoom));
	}

	public PointF toPixels(double latitude, double longitude, float zoom, PointF reuse) {
		// The caller may pass a PointF to fill, so a drawing loop avoids allocating one per call.
		PointF p = reuse != null ? reuse : new PointF();
		double size = worldSize(zoom);
		// Example: longitude 0 at zoom 1 gives (0 + 180) / 360 * 512 = 256, the middle of the
		// world.
		p.set((float) ((longitude + 180) / 360 * size), (float) (northing(latitude) * size));
		return p;
	}

	public GeoPoint fromPixels(float x, float y, float zoom, GeoPoint reuse) {
		double size = worldSize(zoom);
		double lat = latitude(y / size);
		// Longitude is linear in x, so x = 0 is -180 and x = size is +180.
		double lon = x / size * 360 - 180;
		if (reuse == null) {
			return new GeoPoint(lat, lon);
		}
		reuse.set(lat, lon);
		return reuse;
	}

	/** The tile level drawn at a continuous zoom; past maxZoom, maxZoom tiles are scaled up. */
	public int toZoomLevel(float zoom) {
		// Examples: 12.9 gives 12, 1.5 is raised to minZoom 2, and 20.7 is capped at maxZoom 18.
		return Math.max(minZoom, Math.min(maxZoom, (int) Math.floor(zoom)));
	}

	/** Ground metres that one pixel covers at the given latitude and tile level. */
	public double metersPerPixel(double latitude, int zoomLevel) {
		// The circumference is shrunk by the cosine of latitude and divided by the world's width:
		// about 156543 m at level 0 on the equator, and half that at latitude 60.
		return 2 * Math.PI * EARTH_RADIUS * Math.cos(Math.toRadians(latitude)) / worldSize(zoomLevel);
	}

	public String getTileFileName(TileKey key) {
		// Example: "OSM_12_2200_1343". The name prefix keeps tiles of different sources apart in
		// one cache folder.
		return name + "_" + key.zoom + "_" + key.x + "_" + key.y;
	}

	public String getTileUrl(TileKey key) {
		// Example: tileServer + "/OSM/12/2200/1343.png".
		return tileServer + "/" + name + "/" + key.zoom + "/" + key.x + "/" + key.y + ".png";
	}
}
