/*
 * Keeps two readings taken together, the wall time and the time elapsed since boot, and adds the
 * elapsed difference to the wall reading on each query. The constructor syncs once, so a new
 * instance is usable at once. now and currentTime give the same value.
 */
package est.driver.utils;

import android.os.SystemClock;

/**
 * The app's clock in wall-clock milliseconds, counted on from the last resync by the time elapsed
 * since boot, so that a change of the device's clock between resyncs does not move it.
 */
public class ElapsedClock {

    private long wallBase;
    private long elapsedBase;

    public ElapsedClock() {
        resync();
    }

    /**
     * Takes the device's clock again (after the server has sent its date).
     */
    public void resync() {
        wallBase = System.currentTimeMillis();
        elapsedBase = SystemClock.elapsedRealtime();
    }

    public long currentTime() {
        // Base wall 1,000,000, base elapsed 5,000 and elapsed now 8,000 give 1,003,000, even if
        // the device clock was changed in between.
        return wallBase + SystemClock.elapsedRealtime() - elapsedBase;
    }

    public long now() {
        return currentTime();
    }
}
