/*
 * Connects device location to the server. The constructor starts a TrackRecorder and a
 * LocationSource and gives the source two consumers, one for primary fixes and one for network
 * fixes. Primary fixes are saved on the driver, sent through handleFix while an order status
 * exists, added to the track and passed to the optional listener. Network fixes update the
 * driver's last fix and go through sendThrottled. Both paths share lastFix for throttling, and the
 * pending flag lets a send requested before any fix exists go out with the next fix of either
 * kind.
 */
package est.driver.gps;

import android.content.Context;

import app.driver.common.DriverConnection;
import est.driver.json.GpsPositionRequest;
import est.driver.user.Driver;

public final class GpsManager {

    LocationSource locationSource = null;

    TrackRecorder recorder;

    /**
     * True after sendFix was called with null. The next fix from either source is then sent at
     * once.
     */
    private boolean pending = false;

    LocationConsumer listener;

    /**
     * The last position sent by handleFix or sendThrottled. Both read it to measure elapsed time
     * and distance.
     */
    TrackPoint lastFix = null;

    DriverConnection connection;

    public GpsManager(final Context context, DriverConnection connection,
                      final Driver driver) {
        this.connection = connection;
        this.locationSource = new LocationSource();
        this.recorder = new TrackRecorder();
        recorder.start(context, driver);
        locationSource.start(context, new LocationConsumer() {
                    @Override
                    public void onFix(TrackPoint location) {
                        // Saved before any filtering, so the driver's stored location follows
                        // every primary fix, including ones that handleFix drops.
                        driver.location.saveLocation(context, location);

                        // handleFix reads its limits from orderStatus, so it only runs while an
                        // order status is present.
                        if (driver.orderStatus != null) {
                            handleFix(new TrackPoint(location), driver);
                        }

                        recorder.addPoint(new TrackPoint(location));

                        if (listener != null) {
                            listener.onFix(location);
                        }

                        if (pending) {
                            sendFix(location);
                        }
                    }
                },

                new LocationConsumer() {
                    @Override
                    public void onFix(TrackPoint location) {
                        TrackPoint loc = new TrackPoint(location);
                        driver.location.updateLastFix(loc);
                        sendThrottled(loc, driver);
                        if (pending) {
                            sendFix(location);
                        }
                    }
                });
    }

    public void setListener(LocationConsumer consumer) {
        this.listener = consumer;

    }

    /**
     * Stops location updates and recording and drops the listener; lastFix and pending keep their
     * values.
     */
    public void stop(Context context) {
        if (locationSource != null) {
            locationSource.stop(context);
        }
        if (recorder != null) {
            recorder.stop();
        }
        listener = null;
    }

    void handleFix(TrackPoint loc, Driver driver) {

        // Fixes that fail isValid never become lastFix and never reach the server.
        if (!isValid(loc)) {
            return;
        }

        double bearing = 0;
        if (lastFix != null) {
            long dtime = (loc.receivedAt - lastFix.receivedAt) / 1000l;
            double dis = loc.distanceTo(lastFix);
            // A fix is dropped unless it moved farther than the order's distance limit or arrived
            // later than its time limit in seconds; a null limit never triggers. For example, with
            // limits of 100 m and 30 s, a move of 50 m after 20 s is dropped and a move of 150 m
            // after 20 s is sent. With both limits null, only the first valid fix is sent.
            if ((driver.orderStatus.getDistance() == null || !(dis > driver.orderStatus.getDistance())) && (driver.orderStatus.getTime() == null || dtime <= driver.orderStatus.getTime())) {
                return;
            }
            bearing = TrackPoint.bearingBetween(lastFix.longitude, lastFix.latitude, loc.longitude, loc.latitude);
            // lastFix is updated in place, after the bearing has been taken from its old position.
            lastFix.copyFrom(loc);
        } else {
            lastFix = new TrackPoint(loc);
        }

        GpsPositionRequest request = new GpsPositionRequest(loc, bearing);


        connection.sendCommand(request, null);
    }

    public void resendLast() {
        // When no fix has been sent yet, lastFix is null, so sendFix sets pending instead.
        sendFix(lastFix);
    }

    public void sendFix(TrackPoint loc) {
        if (loc != null) {
            double bearing = TrackPoint.bearingBetween(loc.longitude, loc.latitude, loc.longitude, loc.latitude);
            GpsPositionRequest request = new GpsPositionRequest(loc, bearing);
            connection.sendCommand(request, null);
            pending = false;
        } else {
            pending = true;
        }

    }

    /**
     * Network positions go out far less often. Once a lastFix exists, a position is sent only when
     * the time since that fix is at least twice the order's time limit; for example, a 30 s limit
     * needs 60 s. With no order status or no time limit, nothing further is sent.
     */
    public void sendThrottled(TrackPoint loc, Driver driver) {
        double bearing = 0;
        if (lastFix != null) {
            long dtime = (loc.receivedAt - lastFix.receivedAt) / 1000l;

            if (driver.orderStatus != null && driver.orderStatus.getTime() != null && dtime >= driver.orderStatus.getTime() * 2) {
                bearing = TrackPoint.bearingBetween(lastFix.longitude, lastFix.latitude, loc.longitude, loc.latitude);
            } else {
                return;
            }
        }
        // Stores the passed object itself as lastFix; the caller constructs a new TrackPoint for
        // this.
        lastFix = loc;

        GpsPositionRequest request = new GpsPositionRequest(loc, bearing);
        connection.sendCommand(request, null);
    }


    public static boolean isValid(TrackPoint myLoc) {
        // A fix is valid when it is present, its reported accuracy is below 9 and its latitude is
        // not exactly 0.
        boolean valid = myLoc != null && !(myLoc.accuracy >= 9) && myLoc.latitude != 0.0;
        return valid;
    }

}
