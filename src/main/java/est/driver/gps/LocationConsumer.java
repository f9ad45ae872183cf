/*
 * Callback through which LocationSource, NmeaParser and GpsManager pass each new TrackPoint along.
 */
package est.driver.gps;

public interface LocationConsumer {
    void onFix(TrackPoint trackPoint);
}
