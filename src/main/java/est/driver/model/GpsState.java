/*
 * Mutable serializable GPS status that wraps a TrackPoint and keeps its own copy of the latest
 * reading's flags and coordinates. update stores a reading, narrowing doubles to float, and marks
 * it valid. invalidate clears only the valid flag and leaves the last values in place.
 */
package est.driver.model;

import est.driver.gps.TrackPoint;

import java.io.Serializable;

public class GpsState implements Serializable {
    public boolean valid;
    public boolean fixed;
    public boolean moving;
    public boolean reliable;
    public long time;
    public float latitude;
    public float longitude;
    public float altitude;
    public TrackPoint location;

    public GpsState(TrackPoint location) {
        this.location = location;
    }

    public void update(boolean moving, long time, double latitude, double longitude, double altitude, boolean fixed, boolean reliable) {
        this.moving = moving;
        this.time = time;
        this.latitude = (float)latitude;
        this.longitude = (float)longitude;
        this.altitude = (float)altitude;
        this.fixed = fixed;
        this.reliable = reliable;
        this.valid = true;
    }

    public void invalidate() {
        this.valid = false;
    }
}
