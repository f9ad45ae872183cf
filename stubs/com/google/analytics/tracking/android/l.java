// Stand-in for Google Analytics v3's EasyTracker (not served by any registry): no analytics
// service is reached; activity starts and stops are only logged.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class l {
    private static l instance;

    private l() {
    }

    /** getInstance */
    public static synchronized l a(Context context) {
        // The context goes unused here; EasyTracker reads the app's analytics settings through it.
        if (instance == null) {
            instance = new l();
        }
        return instance;
    }

    /** activityStart */
    public void a(Activity activity) {
        Log.i("EasyTracker", "start " + activity.getClass().getSimpleName());
    }

    /** activityStop */
    public void b(Activity activity) {
        Log.i("EasyTracker", "stop " + activity.getClass().getSimpleName());
    }
}
