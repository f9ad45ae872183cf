/*
 * A point is either copied field by field from a GpsState or built from time, longitude and
 * altitude, with latitude set to -1. copyFrom lets one instance be reused for new fixes.
 * Coordinates are stored as float, so doubles passed in lose precision. Neither the GpsState
 * constructor nor copyFrom touches the step count, so it survives a copyFrom.
 */
package est.driver.model;

import java.io.Serializable;

/**
 * One point of a recorded track, optionally carrying a step count.
 */
public class TimelinePoint implements Serializable {
    public long time;
    /**
     * Zero until addToCount runs.
     */
    public int stepCount;
    public float latitude;
    public float longitude;
    public float altitude;

    public TimelinePoint() {
    }

    public TimelinePoint(GpsState location) {
        this.time = location.time;
        this.latitude = location.latitude;
        this.longitude = location.longitude;
        this.altitude = location.altitude;
    }

    /**
     * Marks latitude as -1 and takes no latitude argument; Order reads longitude and altitude
     * back, skipping negative values.
     */
    public TimelinePoint(long time, double longitude, double altitude) {
        this.time = time;
        this.latitude = -1;
        this.longitude = (float)longitude;
        this.altitude = (float)altitude;
    }

    public void copyFrom(GpsState location) {
        this.time = location.time;
        this.latitude = location.latitude;
        this.longitude = location.longitude;
        this.altitude = location.altitude;
    }

    /**
     * Accumulates rather than replaces, so each pedometer delta must be added only once.
     */
    public void addToCount(int pedometerCount) {
        this.stepCount += pedometerCount;
    }
}
