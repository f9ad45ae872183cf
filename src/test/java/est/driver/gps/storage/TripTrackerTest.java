package est.driver.gps.storage;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import est.driver.ESTApp;
import est.driver.user.TariffManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TripTrackerTest {

    /**
     * A fix every 10 s north along the meridian 37.6, each step 0.001 deg = d = 6372795 m * pi/180
     * / 1000 = 111.2263 m: steps 0..6 at 40 km/h (t = 0..60 s), a stop the driver marks from 60 s
     * to 240 s while the car stands at step 6, then steps 7..9 at t = 250..270 s. Tariff: 100 for
     * the first 0.5 km and 0 min, then 20 a km and 5 a minute (speed-dependent), stops 5 a minute.
     * Distance 9d = 1001.04 m. Billed distance: 6d - 500 past the free 0.5 km, the fraction
     * f = (d / 190 s * 3.6) / 20 km/h = 0.10537 of the slow segment 60..250 s, and 2d: 401.53 m.
     * Billed time: that segment's 10 s outside the stop, times 1 - f: 8.9463 s. Stop: 180 s less
     * the free 120 s = 60 s. Cost: 100 + 0.40153 * 20 + 8.9463 / 60 * 5 + 60 / 60 * 5 = 113.776.
     */
    @Test
    public void shortTrackGivesDistanceStopAndCost() {
        TripTracker tracker = startTrip();
        for (int t = 0; t <= 270; t += 10) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(t == 0 ? 0 : 10));
            fix(tracker, t <= 60 ? t / 10 : t <= 240 ? 6 : t / 10 - 18);
            // The taximeter's stop button.
            if (t == 60) tracker.beginStop();
            if (t == 240) tracker.endStop();
        }

        double cost = tracker.getCurrentCost();
        assertEquals(1001.04, tracker.totalDistance, 0.01);
        assertEquals(401.53, tracker.movingDistance, 0.01);
        assertEquals(8.946, tracker.movingTime, 0.001);
        assertEquals(60, tracker.stopTime, 0.001);
        assertEquals(113.776, cost, 0.001);
    }

    /**
     * Steps 0, 2, 1 at 0, 10, 20 s: the overshoot to step 2 is dropped from the track (the angle at
     * it is under 90 degrees), leaving d = 111.23 m; the trip that the restarted app restores from
     * the store has the same track.
     */
    @Test
    public void restoredTripKeepsTheTrack() {
        TripTracker tracker = startTrip();
        for (int step : new int[] {0, 2, 1}) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
            fix(tracker, step);
        }
        assertEquals(111.23, tracker.totalDistance, 0.01);

        // As ESTApp.initServices does on a restart when the saved instance state does not load.
        ESTApp.instance.recreateLocationTracker();
        TripTracker restored = ESTApp.instance.gpsReporter;
        assertTrue(restored.restore("bombilo"));
        assertEquals(111.23, restored.totalDistance, 0.01);
    }

    /** The app with the location permissions granted and a tariff saved, and the meter started. */
    private static TripTracker startTrip() {
        ESTApp app = ESTApp.instance;
        // As StartFragment does once the location permissions are granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app.recreateLocationTracker();
        // As TarifEditFragment saves it; the first tariff saved becomes the active one.
        TariffManager tariffs = app.user.tariffs;
        tariffs.saveTariff(app, tariffs.newTariff(), 100, 0.5f, 0, 20, 5, false, false, true, "test");
        TripTracker tracker = app.gpsReporter;
        // As FTaxometr starts the meter; its ticks are run by fix, one after each fix.
        tracker.start("bombilo", null, null, 0);
        tracker.cancelTicker();
        return tracker;
    }

    /**
     * A GPS fix at the given step, through LocationSource and GpsManager, then the tracker's tick
     * and the taximeter screen's cost update.
     */
    private static void fix(TripTracker tracker, int step) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.75 + step * 0.001);
        fix.setLongitude(37.6);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) ESTApp.instance.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        tracker.new TickTask().run();
        tracker.getCurrentCost();
    }
}
