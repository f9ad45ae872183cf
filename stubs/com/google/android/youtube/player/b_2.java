// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (the API's jar is
// not served by any registry).
package com.google.android.youtube.player;

public enum b_2 {
    /**
     * Only five of the library's initialization results exist here.
     */
    SUCCESS, SERVICE_MISSING, SERVICE_VERSION_UPDATE_REQUIRED, SERVICE_DISABLED, SERVICE_INVALID;

    /** isUserRecoverableError */
    public boolean a() {
        return this == SERVICE_MISSING || this == SERVICE_VERSION_UPDATE_REQUIRED || this == SERVICE_DISABLED;
    }
}
