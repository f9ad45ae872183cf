/*
 * Offers a blocking call that returns one latitude/longitude fix or an empty result. getLocation
 * starts a helper thread with its own Looper, runs LocationFinder2 there, and waits on a shared
 * lock for up to the timeout. The callback stores the fix, wakes the waiter and quits the helper's
 * Looper. The method is synchronized, so requests on one instance run one at a time.
 */
package est.auth.Inner.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

public class LocationFinder {

    public LocationFinder(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }

        this.context = context;
    }

    public synchronized LocationResult getLocation(int timeoutMillis, int intervalMillis) {
        System.out.println("GPS getLocation");
        if (LocationFinder2.isLocationEnabled(context)) {

            try {
                // The lock is held while the thread starts and until wait releases it, so a
                // callback arriving early blocks on the lock instead of notifying before anyone
                // waits.
                synchronized (lock) {
                    new Thread() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            System.out.println("GPS Looper");

                            LocationFinder2 locationFinder2 = new LocationFinder2();

                            locationFinder2.initHandler();
                            locationFinder2.startLocating(context, listener, timeoutMillis, intervalMillis);

                            Looper.loop();
                        }
                    }.start();

                    // Returns when notified or after timeoutMillis, whichever comes first; a
                    // result arriving later is not awaited.
                    lock.wait(timeoutMillis);
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

            LocationResult result;

            // A null location, whether reported as null by the callback or never set, yields
            // EMPTY.
            if (location != null) {
                result = new LocationResult(location.getLatitude(), location.getLongitude());
            } else {
                result = LocationResult.EMPTY;
            }

            System.out.println("GPS result getLocation isDefined= " + result.isDefined());
            return result;

        } else {
            return LocationResult.EMPTY;
        }
    }

    private Location location = null;
    private final Object lock = new Object();
    private final Context context;
    private final LocationFinder2.LocationCallback listener = new LocationFinder2.LocationCallback() {
        @Override
        public void onLocationFound(Location location) {
            synchronized (lock) {
                LocationFinder.this.location = location;

                lock.notifyAll();

                // Runs on the helper thread, so this quits that thread's Looper and lets run()
                // finish.
                Looper.myLooper().quit();
            }
        }
    };

}
