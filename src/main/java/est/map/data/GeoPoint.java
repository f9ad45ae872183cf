/*
 * A plain holder with no range checks: values are stored as given, and any wrapping or clamping is
 * left to the caller.
 */
package est.map.data;

/**
 * A latitude/longitude pair in degrees. It is mutable, so a caller can pass one in to be reused.
 */
public class GeoPoint {
	private double latitude;
	private double longitude;

	public GeoPoint(double latitude, double longitude) {
		set(latitude, longitude);
	}

	/**
	 * Copies the values, so later set calls on either point do not affect the other.
	 */
	public GeoPoint(GeoPoint other) {
		set(other.latitude, other.longitude);
	}

	public void set(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
