/*
 * Tracks the current, previous and last-fix GPS points, and saves current and previous to the
 * CurrentLoc preferences so they survive a restart. saveLocation filters fixes and then shifts
 * current into previous. updateLastFix takes any fix with a non-zero latitude. getBestLocation
 * chooses between the filtered point and the latest one.
 */
package est.driver.user;

import android.content.Context;
import android.content.SharedPreferences;

import est.driver.gps.TrackPoint;

public class CurrentLocation {

    public TrackPoint current = new TrackPoint();
    public TrackPoint previous = new TrackPoint();
    public TrackPoint lastFix = new TrackPoint();

    CurrentLocation(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("CurrentLoc", 0);

        current.latitude = prefs.getFloat("lat", 0);
        current.longitude = prefs.getFloat("lon", 0);
        current.receivedAt = prefs.getLong("time", 0);

        previous.latitude = prefs.getFloat("plat", 0);
        previous.longitude = prefs.getFloat("plon", 0);
        previous.receivedAt = prefs.getLong("ptime", 0);

        // lastFix starts from the saved current point, because only current and previous are
        // stored.
        lastFix.latitude = prefs.getFloat("lat", 0);
        lastFix.longitude = prefs.getFloat("lon", 0);
        lastFix.receivedAt = prefs.getLong("time", 0);
    }

    public void saveLocation(Context context, TrackPoint tp) {
        // Drops fixes whose latitude is exactly 0 or whose accuracy is above 30. It also drops
        // fixes that arrive less than 500 ms after the stored one: with current at 10000 and tp at
        // 10400 the fix is skipped.
        if (tp.latitude == 0 || tp.accuracy > 30) return;
        if (current.receivedAt > 0 && tp.receivedAt - current.receivedAt < 500)
            return;     // skipping quick location fixes

        previous.copyFrom(current);
        current.copyFrom(tp);

        // A null context still updates the points in memory; only saving them is skipped.
        if (context == null) return;

        SharedPreferences prefs = context.getSharedPreferences("CurrentLoc", 0);

        SharedPreferences.Editor editor = prefs.edit();
        // Coordinates are stored as floats, so restored values have float precision only.
        editor.putFloat("lat", (float)current.latitude);
        editor.putFloat("lon", (float)current.longitude);
        editor.putLong("time", current.receivedAt);

        editor.putFloat("plat", (float)previous.latitude);
        editor.putFloat("plon", (float)previous.longitude);
        editor.putLong("ptime", previous.receivedAt);

        editor.commit();
    }

    public void updateLastFix(TrackPoint tp) {
        if (tp.latitude == 0) return;

        lastFix.copyFrom(tp);
    }

    /**
     * Uses current if it is under one minute old or newer than lastFix, and lastFix otherwise. For
     * example, if current is 2 minutes old and lastFix is 10 s old, lastFix is returned.
     */
    public TrackPoint getBestLocation() {
        if (System.currentTimeMillis() - current.receivedAt < 60 * 1000L
                || current.receivedAt > lastFix.receivedAt)
            return current;

        return lastFix;
    }
}
