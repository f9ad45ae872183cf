// Stand-in for the Flurry analytics SDK's FlurryAgent (not served by any registry): no analytics
// service is reached; sessions, events and errors are only logged.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class e {
    private static final String TAG = "Flurry";

    private e() {
    }

    /** init */
    public static void a(Context context, String apiKey) {
        // apiKey is ignored here; FlurryAgent's init uses it to identify the app to its analytics.
        Log.i(TAG, "init");
    }

    /** onStartSession */
    public static void a(Context context) {
        Log.i(TAG, "session start");
    }

    /** onEndSession */
    public static void b(Context context) {
        Log.i(TAG, "session end");
    }

    /** onError */
    public static void a(Context context, Throwable error) {
        Log.w(TAG, "error", error);
    }

    /** logEvent with one parameter */
    public static void a(Context context, String event, String key, String value) {
        Log.i(TAG, event + " " + key + "=" + value);
    }

    /** logEvent */
    public static void b(Context context, String event) {
        Log.i(TAG, event);
    }
}
