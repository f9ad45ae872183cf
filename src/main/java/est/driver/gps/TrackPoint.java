/*
 * Holds one GPS fix and the geometry used on pairs of fixes. A fix comes from an Android Location,
 * a filled FixBuilder or a copy of another point. distanceTo measures great-circle metres, while
 * bearingTo and isCloserToFirst treat raw degrees as a flat grid. All time checks use receivedAt,
 * the local reception time in milliseconds, rather than fixTime.
 */
package est.driver.gps;

import android.location.Location;

import java.io.Serializable;

public class TrackPoint implements Serializable {

	public double latitude;
	public double longitude;
	public float speed;
	public float hdop;
	public long receivedAt; // local time when received
	public long fixTime;
	public float altitude;
	public int bearing;
	public int satellites;
	public float accuracy;

	/**
	 * These back cachedDistanceTo. Every constructor and reset clear them, while copyFrom carries
	 * them over.
	 */
	boolean cachedValid;
	double cachedDistance;

	public TrackPoint() {
		reset(0);
	}

	public void reset(long newReceivedAt) {
		accuracy = 0;
		latitude = 0;
		longitude = 0;
		speed = 0;
		receivedAt = newReceivedAt;
		cachedValid = false;
		cachedDistance = 0;
		altitude=0;
		hdop=0;
		satellites=0;
		bearing = 0;
		fixTime = 0;
	}

	/**
	 * Location speed is in metres per second, and times 3.6 gives km/h, so 10 m/s becomes 36.
	 * Satellites fall back to 0 when the extras are missing or the lookup throws.
	 */
	public TrackPoint(Location point, long receivedAt) {
		accuracy = point.getAccuracy();
		altitude=(float)point.getAltitude();
		latitude = point.getLatitude();
		longitude = point.getLongitude();
		speed = point.getSpeed() * 3.6f;
		this.receivedAt = receivedAt;
		fixTime = point.getTime();
		bearing = (int) point
				.getBearing();
		cachedValid = false;
		cachedDistance = 0;
		try {
			satellites = point.getExtras().getInt("satellites");
		} catch (Exception e) {
			satellites = 0;
		}
		hdop = 0;
	}

	public TrackPoint(TrackPoint other) {
		copyFrom(other);
		// copyFrom brought over the other point's cached distance, which was measured from that
		// point, so it is cleared here.
		cachedValid = false;
		cachedDistance = 0;
	}


	/**
	 * Slots are read as the parsers fill them: speed goes to accuracy and accuracy goes to speed;
	 * heading (GGA altitude) goes to altitude, climb (GSA VDOP) to hdop, and fixType (RMC course)
	 * to bearing.
	 */
	public TrackPoint(FixBuilder fixBuilder) {
		this.accuracy = fixBuilder.speed;
		this.latitude = fixBuilder.latitude;
		this.longitude = fixBuilder.longitude;
		this.speed = fixBuilder.accuracy;
		this.receivedAt = fixBuilder.receivedAt;
		this.cachedValid = false;
		this.cachedDistance = 0;
		this.altitude=fixBuilder.heading;
		this.hdop=fixBuilder.climb;
		this.satellites = fixBuilder.satellites;
		this.bearing = fixBuilder.fixType;
		this.fixTime = fixBuilder.dateMillis;
	}

	public void copyFrom(TrackPoint other) {
		accuracy = other.accuracy;
		latitude = other.latitude;
		longitude = other.longitude;
		speed = other.speed;
		receivedAt = other.receivedAt;
		cachedValid = other.cachedValid;
		cachedDistance = other.cachedDistance;
		altitude=other.altitude;
		hdop=other.hdop;
		satellites=other.satellites;
		bearing = other.bearing;
		fixTime = other.fixTime;
	}

	/**
	 * Gives the absolute difference in receivedAt, in seconds, so argument order does not matter:
	 * 61500 ms and 1500 ms give 60.0.
	 */
	public double timeDeltaSeconds(TrackPoint other) {
		long delta = receivedAt - other.receivedAt;
		if (delta < 0)
			delta = -delta; // always abs
		return (double) delta / 1000d;
	}

	/**
	 * Haversine distance in metres on a sphere of radius 6372795 m; 0.001 degree of latitude comes
	 * to about 111.2 m.
	 */
	public double distanceTo(TrackPoint other) {
		// convert to rad
		double R = 6372795; // radius of earth in m
		double lon1 = longitude * Math.PI / 180;
		double lon2 = other.longitude * Math.PI / 180;
		double lat1 = latitude * Math.PI / 180;
		double lat2 = other.latitude * Math.PI / 180;

		// great circle distance in radians
		double angle = 2 * Math.asin(Math.sqrt(Math.sin((lat1 - lat2) / 2)
				* Math.sin((lat1 - lat2) / 2) + Math.cos(lat1) * Math.cos(lat2)
				* Math.sin((lon1 - lon2) / 2) * Math.sin((lon1 - lon2) / 2)));

		return angle * R;
	}

	public double distanceToCoords(double otherLat, double otherLon) {
		// convert to rad
		double R = 6372795; // radius of earth in m
		double lon1 = longitude * Math.PI / 180;
		double lon2 = otherLon * Math.PI / 180;
		double lat1 = this.latitude * Math.PI / 180;
		double lat2 = otherLat * Math.PI / 180;

		// great circle distance in radians
		double r = 2 * Math.asin(Math.sqrt(Math.sin((lat1 - lat2) / 2)
				* Math.sin((lat1 - lat2) / 2) + Math.cos(lat1) * Math.cos(lat2)
				* Math.sin((lon1 - lon2) / 2) * Math.sin((lon1 - lon2) / 2)));
		return r * R;
	}

	/**
	 * The cache is not tied to which point is passed. After the first nonzero result, later calls
	 * return that value for any other point, until reset or a copy clears it. A zero result is
	 * recomputed on every call.
	 */
	public double cachedDistanceTo(TrackPoint other) {
		if (cachedValid && cachedDistance > 0)
			return cachedDistance;

		cachedDistance = distanceTo(other);
		cachedValid = true;
		return cachedDistance;
	}

	/**
	 * Planar bearing in degrees from other to this, with 0 north and 90 east, found from the
	 * arctangent of the degree differences. With other at (0,0), this at (1,1) gives 45 and this
	 * at (-1,1) gives 135. Identical points give 0.
	 */
	public double bearingTo(TrackPoint other) {
		double result;
		if (other.latitude == latitude) {
			if (longitude > other.longitude)
				result = 90;
			else if (longitude < other.longitude)
				result = 270;
			else
				result = 0;
		} else if (other.longitude == longitude) {
			if (latitude > other.latitude)
				result = 0;
			else
				result = 180;
		} else {
			// by arctangent
			result = Math.atan(Math.abs((longitude - other.longitude)
					/ (latitude - other.latitude)))
					* 180 / Math.PI;
			if (longitude > other.longitude && latitude > other.latitude) { // lr
																			// top
				result = result;
			} else if (longitude > other.longitude && latitude < other.latitude) { // lr
																					// bottom
				result = 180 - result;
			} else if (longitude < other.longitude && latitude < other.latitude) { // rl
																					// bottom
				result = result + 180;
			} else {
				result = 360 - result;
			}
		}
		return result;
	}

	/**
	 * Uses the same convention as bearingTo, measured from point a to point b. Longitude comes
	 * before latitude in the arguments.
	 */
	public static double bearingBetween(double aLon, double aLat, double bLon, double bLat) {
		double result;
		if (bLat == aLat) {
			if (bLon > aLon)
				result = 90;
			else if (bLon < aLon)
				result = 270;
			else
				result = 0;
		} else if (bLon == aLon) {
			if (bLat > aLat)
				result = 0;
			else
				result = 180;
		} else {
			// by arctangent
			result = Math.atan(Math.abs((aLon - bLon) / (aLat - bLat)))
					* 180 / Math.PI;
			if (bLon > aLon && bLat > aLat) { // lr
												// top
				result = result;
			} else if (bLon > aLon && bLat < aLat) { // lr
														// bottom
				result = 180 - result;
			} else if (bLon < aLon && bLat < aLat) { // rl
														// bottom
				result = result + 180;
			} else {
				result = 360 - result;
			}
		}
		return result;
	}

	/**
	 * True for equal reception times even at different places, or for exactly equal coordinates at
	 * any time.
	 */
	public boolean isSamePoint(TrackPoint other) {
		return (receivedAt == other.receivedAt)
				|| (longitude == other.longitude && latitude == other.latitude);
	}

	public boolean isWithinMeters(TrackPoint other, float threshold) {
		return distanceTo(other) < threshold;
	}

	/**
	 * Flags implied speeds above 40 m/s (144 km/h), so 500 m in 10 s, which is 50 m/s, counts.
	 * Equal receivedAt with different positions divides by zero to infinity and counts as a jump;
	 * identical points give NaN and do not.
	 */
	public boolean isImpossibleJump(TrackPoint other) {
		return (distanceTo(other) / timeDeltaSeconds(other)) > 40;
	}

	/**
	 * By the law of cosines, this tests whether the angle at second, between first and this, is
	 * acute. With first at (0,0) and second at (0,2), this at (0,1) gives 1 < 4+1, true, and this
	 * at (0,3) gives 9 < 4+1, false. The answer is false whenever first is over 60 s away.
	 */
	public boolean isCloserToFirst(TrackPoint first, TrackPoint second) {
		if (timeDeltaSeconds(first) > 60)
			return false;
		return (latitude - first.latitude) * (latitude - first.latitude)
				+ (longitude - first.longitude) * (longitude - first.longitude) < (second.latitude - first.latitude)
				* (second.latitude - first.latitude)
				+ (second.longitude - first.longitude) * (second.longitude - first.longitude)
				+ ((latitude - second.latitude) * (latitude - second.latitude)
				+ (longitude - second.longitude) * (longitude - second.longitude));
	}

	/**
	 * Gives metres per second. It returns 0 for equal reception times and for gaps over 60 s, so a
	 * stale previous point yields no speed.
	 */
	public double speedTo(TrackPoint other) {
		double distance = distanceTo(other);
		double delta = timeDeltaSeconds(other);
		if (delta == 0)
			return 0;
		if (delta > 60)
			return 0; // too long since last point

		return distance / delta;
	}
}
