/*
 * Requests one update each from the enabled GPS and network providers on the calling thread's
 * Looper and hands a fix to a LocationCallback. A java.util.Timer fires after each interval on its
 * own thread, and TimeoutTask forwards that to a Handler so the timeout logic runs on the Looper
 * thread. Each timeout falls back to the providers' last known locations, re-arms the timer while
 * time remains, or finally reports null. initHandler must be called before startLocating, and both
 * must run on a thread with a prepared Looper.
 */
package est.auth.Inner.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class LocationFinder2 {

    /**
     * Receives one chosen fix, or null when none came in time. It is called on the thread whose
     * Looper runs the locating.
     */
    public static abstract  class LocationCallback {
        public abstract void onLocationFound(Location location);
    }

    public void initHandler() {
        // Handler(Callback) binds to the current thread's Looper, so this must run after
        // Looper.prepare and on the same thread that later loops.
        handler = new Handler(timeoutCallback);
    }

    /**
     * An exception from either provider query counts as disabled; the result is true when at least
     * one of the two providers is enabled.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {}

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {}

        return gps_enabled || network_enabled;
    }

    public synchronized boolean startLocating(Context context, LocationCallback callback, int totalTimeoutMillis, int timeoutMillis) {
        this.callback = callback;
        // Time left after the first interval. Example: total 30000 and interval 10000 leave 20000.
        this.remainingMillis = totalTimeoutMillis - timeoutMillis;
        this.timeoutMillis = timeoutMillis;

        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        // Provider state is kept in fields because onTimeout reuses it instead of querying again.
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {}

        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {}

        try {
            // Updates are delivered on this thread's Looper, the same one that handles timeout
            // messages, so listener and timeout code do not run concurrently.
            if (gpsEnabled) {
                System.out.println("GPS requestSingleUpdate GPS_PROVIDER");

                gpsRequested = true;
                locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, gpsListener, Looper.myLooper());
            }

            if (networkEnabled) {
                System.out.println("GPS requestSingleUpdate NETWORK_PROVIDER");

                networkRequested = true;
                locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, networkListener, Looper.myLooper());
            }
        } catch (SecurityException ex) {
            System.out.println("GPS has no permission");
        }

        // Returns true whether or not any provider was requested.
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimeoutTask(), timeoutMillis);

        return true;
    }

    private Handler handler;

    private LocationCallback callback;

    private LocationManager locationManager;

    private Timer timeoutTimer;

    private boolean gpsEnabled = false;
    private boolean networkEnabled = false;

    private boolean gpsRequested = false;
    private boolean networkRequested = false;

    private int timeoutMillis;
    private int remainingMillis;

    /**
     * Set only by the listeners; it keeps a live update from being delivered twice.
     */
    private boolean resultDelivered = false;

    /**
     * Runs on the Looper thread for each message TimeoutTask posts.
     */
    private final Handler.Callback timeoutCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            onTimeout();
            return true;
        }

        private void onTimeout() {
            System.out.println("GPS locationTimeoutFunc");

            Location gpsLocation = null;
            Location networkLocation = null;

            try {
                if (gpsEnabled) {
                    // Covers a provider not requested at start; for example, the network request
                    // is skipped when the GPS request throws SecurityException.
                    if (!gpsRequested) {
                        System.out.println("GPS requestSingleUpdate GPS_PROVIDER");
                        locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, gpsListener, Looper.myLooper());
                        gpsRequested = true;
                    }

                    gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }

                if (networkEnabled) {
                    if (!networkRequested) {
                        System.out.println("GPS requestSingleUpdate NETWORK_PROVIDER");
                        locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, networkListener, Looper.myLooper());
                        gpsRequested = true;
                    }

                    networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            } catch (SecurityException ex) {
                System.out.println("GPS has no permission");
            }

            System.out.println("GPS gpsLocation=" + gpsLocation + ", networkLocation=" + networkLocation);

            // With both cached fixes, the one with the newer timestamp wins; e.g. GPS time 5000
            // against network 4000 picks GPS, and equal times pick network.
            if (!resultDelivered && gpsLocation != null && networkLocation != null ) {
                locationManager.removeUpdates(gpsListener);
                locationManager.removeUpdates(networkListener);

                if (gpsLocation.getTime() > networkLocation.getTime()) {
                    callback.onLocationFound(gpsLocation);
                } else {
                    callback.onLocationFound(networkLocation);
                }

            } else if (!resultDelivered && gpsLocation != null ) {
                locationManager.removeUpdates(gpsListener);
                locationManager.removeUpdates(networkListener);
                callback.onLocationFound(gpsLocation);
            } else if (!resultDelivered && networkLocation != null ) {
                locationManager.removeUpdates(gpsListener);
                locationManager.removeUpdates(networkListener);
                callback.onLocationFound(networkLocation);
            } else {
                System.out.println("GPS locationResult.gotLocation(null)");

                // Example: interval 10000 with 20000 remaining after start leaves 10000 here;
                // 10000/10000 is 1, so one more interval is scheduled, and the next timeout leaves
                // 0 and gives up.
                remainingMillis = remainingMillis - timeoutMillis;

                // retry while another full interval still fits into the remaining time
                if (!resultDelivered && remainingMillis / timeoutMillis > 0) {
                    // The new Timer replaces the field so that a listener's cancel stops this
                    // pending retry.
                    timeoutTimer = new Timer();
                    timeoutTimer.schedule(new TimeoutTask(), timeoutMillis);
                } else {
                    // Giving up reports null, which ends LocationFinder's wait and its Looper.
                    locationManager.removeUpdates(gpsListener);
                    locationManager.removeUpdates(networkListener);
                    callback.onLocationFound(null);
                }
            }
        }
    };

    private class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's thread; posting a message moves timeout handling onto the Looper
            // thread where the location callbacks also run.
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Called once GPS delivers a fix, on the Looper passed to requestSingleUpdate.
     */
    private final LocationListener gpsListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            System.out.println("GPS locationListenerGps onLocationChanged");

            // Stops the pending timeout so it cannot report another result after this fix.
            timeoutTimer.cancel();

            if (!resultDelivered) {
                resultDelivered = true;
                callback.onLocationFound(location);
            }

            // Removes both listeners so the other provider's single update is not delivered later.
            locationManager.removeUpdates(this);
            locationManager.removeUpdates(networkListener);
        }

        public void onProviderDisabled(String provider) {}
        public void onProviderEnabled(String provider) {}
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };

    /**
     * Mirrors gpsListener with the roles of the two providers swapped.
     */
    private final LocationListener networkListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            System.out.println("GPS locationListenerNetwork onLocationChanged");

            timeoutTimer.cancel();

            if (!resultDelivered) {
                resultDelivered = true;
                callback.onLocationFound(location);
            }

            locationManager.removeUpdates(this);
            locationManager.removeUpdates(gpsListener);
        }

        public void onProviderDisabled(String provider) {}
        public void onProviderEnabled(String provider) {}
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };
}
