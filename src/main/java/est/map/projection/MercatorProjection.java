/*
 * Mercator on an ellipsoid. northing applies an eccentricity correction to the spherical Mercator
 * ordinate, and latitude inverts it by fixed-point iteration that starts from the spherical
 * answer.
 */
package est.map.projection;

/**
 * The Yandex map source: Mercator on the WGS 84 ellipsoid rather than on a sphere.
 */
public class MercatorProjection extends MapProjection {
	/** First eccentricity of the WGS 84 ellipsoid. */
	static final double E = 0.0818191908426;

	public MercatorProjection() {
		name = "Yandex";
	}

	@Override
	double northing(double latitude) {
		double phi = Math.toRadians(latitude);
		double esin = E * Math.sin(phi);
		// The factor ((1 - e sinφ) / (1 + e sinφ))^(e/2) is below 1 north of the equator, so
		// northern latitudes map slightly closer to the equator than on the sphere.
		double y = Math.log(Math.tan(Math.PI / 4 + phi / 2) * Math.pow((1 - esin) / (1 + esin), E / 2));
		return 0.5 - y / (2 * Math.PI);
	}

	@Override
	double latitude(double northing) {
		// t is e raised to the Mercator ordinate, undoing the last step of northing.
		double t = Math.exp((0.5 - northing) * 2 * Math.PI);
		// This is the spherical inverse, used as the starting guess.
		double phi = Math.PI / 2 - 2 * Math.atan(1 / t);
		// The conformal latitude converges to the geodetic one in a few steps.
		for (int i = 0; i < 8; i++) {
			double esin = E * Math.sin(phi);
			phi = Math.PI / 2 - 2 * Math.atan(Math.pow((1 - esin) / (1 + esin), E / 2) / t);
		}
		return Math.toDegrees(phi);
	}
}
