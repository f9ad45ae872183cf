/*
 * Tests TripTracker directly, with no screen. A trip is started on a fresh tracker and its ticker
 * is cancelled, so each fix is followed by exactly one tick. A tracker recreated by ESTApp must
 * then restore the same trip by its id.
 */
package est.driver.gps.storage;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import est.driver.ESTApp;
import est.driver.user.TariffManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import est.driver.ProgramStart;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TripTrackerTest {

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
            // The fixes fall at latitudes 55.750, 55.752 and 55.751. Kept as they are, the path
            // would be 2d + d = 333.7 m; with the overshoot dropped, only step 0 to step 1
            // remains, 111.23 m.
            fix(tracker, step);
        }
        assertEquals(111.23, tracker.totalDistance, 0.01);

        // As ESTApp.initServices does on a restart when the saved instance state does not load.
        ESTApp.instance.recreateLocationTracker();
        TripTracker restored = ESTApp.instance.gpsReporter;
        // Must find the trip saved under the same id it was started with, "bombilo".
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
        // Cancelled so that ticks come only from fix, one per fix.
        tracker.cancelTicker();
        return tracker;
    }

    /**
     * A GPS fix at the given step, through LocationSource and GpsManager, then the tracker's tick
     * and the taximeter screen's cost update.
     */
    private static void fix(TripTracker tracker, int step) {
        ProgramStart.gpsFix(55.75 + step * 0.001);
        // Creates an inner TickTask of this tracker and runs it on the test thread.
        tracker.new TickTask().run();
        // Called for its effect, as the taximeter screen calls it; the result is not used.
        tracker.getCurrentCost();
    }
}
