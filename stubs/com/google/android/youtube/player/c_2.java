// Stand-in for the YouTube Android Player API's YouTubePlayer and its nested types (the API's
// jar is not served by any registry). No player is ever handed out: see d.
package com.google.android.youtube.player;

/**
 * Only four of YouTubePlayer's methods are declared here.
 */
public interface c_2 {
    /** release */
    void a();

    /** setShowFullscreenButton */
    void a(boolean show);

    /** setPlayerStyle */
    void a(b_2 style);

    /** loadVideo */
    void a(String videoId, int timeMillis);

    /** OnInitializedListener */
    interface a_2 {
        /** onInitializationSuccess */
        void a(c_3 provider, c_2 player, boolean wasRestored);

        /** onInitializationFailure */
        void a(c_3 provider, com.google.android.youtube.player.b_2 result);
    }

    /** PlayerStyle */
    enum b_2 {
        DEFAULT, MINIMAL, CHROMELESS
    }

    /** Provider */
    interface c_3 {
        /** initialize */
        void a(String developerKey, a_2 listener);
    }
}
