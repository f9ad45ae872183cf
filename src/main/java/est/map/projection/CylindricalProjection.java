/*
 * Equal-area tiles: only the north-south mapping is overridden; longitude, zoom range and tile
 * addressing come from MapProjection.
 */
package est.map.projection;

/**
 * Lambert's cylindrical equal-area tiles: the north-south position follows the sine of latitude.
 */
public class CylindricalProjection extends MapProjection {
	public CylindricalProjection() {
		name = "Cylindrical";
	}

	@Override
	double northing(double latitude) {
		// At 90 degrees this gives 0.5 - 1/(2π) ≈ 0.341, and at -90 about 0.659, so the poles fall
		// well inside the tile square.
		return 0.5 - Math.sin(Math.toRadians(latitude)) / (2 * Math.PI);
	}

	@Override
	double latitude(double northing) {
		// Northings outside about 0.341..0.659 push the asin argument past ±1, and Math.asin then
		// returns NaN.
		return Math.toDegrees(Math.asin((0.5 - northing) * 2 * Math.PI));
	}
}
