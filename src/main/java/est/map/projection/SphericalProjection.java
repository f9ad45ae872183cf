/*
 * Replaces both directions of the north-south mapping with a linear one and its exact inverse.
 */
package est.map.projection;

/**
 * Equirectangular tiles: latitude runs linearly, 180 degrees over half the world's height.
 */
public class SphericalProjection extends MapProjection {
	public SphericalProjection() {
		name = "Spherical";
	}

	@Override
	double northing(double latitude) {
		// 45 degrees gives 0.375, 90 gives 0.25 and -90 gives 0.75, so the top and bottom quarters
		// of every level contain no map.
		return 0.5 - latitude / 360;
	}

	@Override
	double latitude(double northing) {
		return (0.5 - northing) * 360;
	}
}
