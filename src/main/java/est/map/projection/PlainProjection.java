/*
 * Spherical Mercator as in the base class, but with maxZoom raised to 19, so toZoomLevel allows
 * one more tile level.
 */
package est.map.projection;

/**
 * The Google map source: spherical (web) Mercator tiles, one level deeper than OSM.
 */
public class PlainProjection extends MapProjection {
	public PlainProjection() {
		name = "Google";
		maxZoom = 19;
	}
}
