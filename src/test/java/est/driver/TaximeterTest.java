/*
 * Runs the taximeter end to end. It saves a tariff, opens the meter from the cabinet, then feeds
 * 34 GPS fixes ten clock seconds apart while marking a stand. It compares the meter's digit images
 * with a distance and sum worked out from the same geometry. In each round the clock is advanced
 * first, then the fix is fed, then the idle button is clicked, so the stand starts and ends on
 * fixes already counted.
 */
package est.driver;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import app.driver.frag.CabinetFragment;
import app.driver.frag.FTaxometr;
import est.driver.plus.R;
import est.driver.user.GraphicSettings;
import est.driver.user.TariffManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The taximeter from the cabinet's status button, with GPS fixes fed through the location manager. */
@RunWith(RobolectricTestRunner.class)
public class TaximeterTest {

    /**
     * A fix every 10 s north along the meridian 37.6, each step 0.001 deg = d = 111.2263 m: steps
     * 0..6 at 40 km/h (t = 0..60 s), a stand the driver marks on the meter from 60 s to 240 s, then
     * steps 7..15 at t = 250..330 s. Tariff: 100 for the first 0.5 km, then 20 a km and 5 a minute
     * (speed-dependent), stands 5 a minute past the free 120 s. Distance 15d = 1668.39 m, shown as
     * 1.6 km. Billed distance: 6d - 500 past the free 0.5 km, the fraction f = (d / 190 s * 3.6)
     * / 20 km/h = 0.10537 of the slow step 60..250 s, and 8d: 1068.89 m. Billed time: that step's
     * 10 s outside the stand, times 1 - f: 8.9463 s. Stand: 180 s less the free 120 s = 60 s.
     * Sum: 100 + 1.06889 * 20 + 8.9463 / 60 * 5 + 60 / 60 * 5 = 127.123, plus 5 a minute for the
     * wait between the meter's start and the first fix (half a second: 127.16 on screen).
     */
    @Test
    public void meterCountsDistanceStandAndSum() throws Exception {
        Runnable standIns = ProgramStart.startStandIns();
        try {
            ESTActivity activity = ProgramStart.launch();
            View cabinet = ProgramStart.waitFor(activity, CabinetFragment.class);
            // As the settings' system tab sets it: the meter shows each value at once, without
            // rolling digits, whose frames would move Robolectric's clock on.
            GraphicSettings.setPrimitiveGraphic(true);
            // As TarifEditFragment saves it (TariffTest goes through that screen).
            TariffManager tariffs = ESTApp.instance.user.tariffs;
            tariffs.saveTariff(activity, tariffs.newTariff(), 100, 0.5f, 0, 20, 5, false, false, true, "Test");
            long start = SystemClock.elapsedRealtime();
            cabinet.findViewById(R.id.cabinet_driver_status).performClick();
            View meter = ProgramStart.waitFor(activity, FTaxometr.class);
            // Measured rather than assumed, because the meter bills this gap at 5 a minute and its
            // length depends on how far waitFor moved the clock.
            double waited = (SystemClock.elapsedRealtime() - start) / 1000.0;
            // The clock now moves only as the fixes say.
            ShadowChoreographer.setPaused(true);
            for (int t = 0; t <= 330; t += 10) {
                ShadowSystemClock.advanceBy(Duration.ofSeconds(t == 0 ? 0 : 10));
                // Maps time to step: t 0..60 gives steps 0..6, the stand from 70 to 240 stays on
                // step 6, and t 250..330 gives t/10 - 18, which is steps 7..15.
                fix(t <= 60 ? t / 10 : t <= 240 ? 6 : t / 10 - 18);
                // The click at 60 s starts the stand and the click at 240 s ends it, each after
                // that second's fix has run.
                if (t == 60 || t == 240) {
                    assertTrue(meter.findViewById(R.id.flIdle).isShown());
                    meter.findViewById(R.id.flIdle).performClick();
                }
            }
            // The total of 15d = 1668.39 m is read from the visible distance digits as "16", that
            // is 1.6 km.
            assertEquals("16", shown(meter, R.id.ivDist1, R.id.ivDist2, R.id.ivDist3, R.id.ivDist4, R.id.ivDist5));
            // d is the metres in 0.001 degree of latitude on a sphere of radius 6372795 m, which
            // is 111.2263. f is the slow step's speed (d over 190 s in km/h, 2.107) divided by 20
            // km/h.
            double d = 6372795 * Math.PI / 180 / 1000, f = d / 190 * 3.6 / 20;
            // 14d + fd - 500 is the distance billed past the free 0.5 km: 1068.89 m at 20 a km.
            // Then 10(1 - f) + waited seconds are billed at 5 a minute, and the last term is the
            // one paid minute of stand.
            double sum = 100 + (14 * d + f * d - 500) / 1000 * 20 + (10 * (1 - f) + waited) / 60 * 5 + 60 / 60.0 * 5;
            // The sum is truncated to kopecks after adding 0.0005, so floating error just under a
            // whole kopeck does not drop it. A sum of 127.16x gives "12716", which is compared
            // with all visible rouble and kopeck digits.
            assertEquals(String.valueOf((int) ((sum + 0.0005) * 100)), shown(meter, R.id.ivNum1, R.id.ivNum2, R.id.ivNum3, R.id.ivNum4, R.id.ivNum5,
                    R.id.ivNum6, R.id.ivKop1, R.id.ivKop2));
        } finally {
            GraphicSettings.setPrimitiveGraphic(false);
            standIns.run();
        }
    }

    /** The digits the shown image views show, read from their pictures' names (tx_3b is 3; blanks left out). */
    private static String shown(View screen, int... ids) {
        StringBuilder digits = new StringBuilder();
        for (int id : ids) {
            ImageView v = screen.findViewById(id);
            // Hidden views add nothing, so the result has only as many digits as are visible.
            if (v.isShown()) {
                digits.append(screen.getResources().getResourceEntryName(shadowOf(v.getDrawable()).getCreatedFromResId())
                        .replaceAll("\\D", ""));
            }
        }
        return digits.toString();
    }

    /** A GPS fix at the step through the location manager, then a second of the meter's own ticks. */
    private static void fix(int step) throws InterruptedException {
        ProgramStart.gpsFix(55.75 + step * 0.001);
        Thread.sleep(1100);
        // idle runs only the main-looper work that is due at the current clock time.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
