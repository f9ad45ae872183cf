/*
 * Compact serializable snapshot of a GpsState location: coordinates as integers in 1E7 degrees,
 * the receive time, and a byte taken from the location's speed.
 */
package est.driver.model;

import java.io.Serializable;

public class GpsPoint implements Serializable {
    public long timestamp;
    public int latE7;      // Latitude in 1E7 degrees
    public int lngE7;      // Longitude in 1E7 degrees
    public byte accuracy;

    public GpsPoint(GpsState gpsState) {
        // The cast truncates toward zero, so 55.12345678 becomes 551234567; a speed above 127
        // wraps when cast to byte.
        this.latE7 = (int)(gpsState.location.latitude * 1E7);
        this.lngE7 = (int)(gpsState.location.longitude * 1E7);
        this.accuracy = (byte)gpsState.location.speed;
        this.timestamp = gpsState.location.receivedAt;
    }
}
