/*
 * Keeps the base class's spherical Mercator mapping and zoom range unchanged and only sets the
 * source name.
 */
package est.map.projection;

/**
 * The OSM map source: spherical (web) Mercator tiles.
 */
public class FlatProjection extends MapProjection {
	public FlatProjection() {
		name = "OSM";
	}
}
