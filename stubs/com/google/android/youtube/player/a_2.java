// Stand-in for the YouTube Android Player API's YouTubeApiServiceUtil (the API's jar is not
// served by any registry): the YouTube service is never installed here.
package com.google.android.youtube.player;

import android.content.Context;

public final class a_2 {
    private a_2() {
    }

    /** isYouTubeApiServiceAvailable */
    public static b_2 a(Context context) {
        return b_2.SERVICE_MISSING;
    }
}
