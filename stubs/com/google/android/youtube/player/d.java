// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (the API's jar is
// not served by any registry): the YouTube service is missing here, so initialising reports
// that failure to the listener and no player is created.
package com.google.android.youtube.player;

import androidx.fragment.app.Fragment;

public class d extends Fragment implements c_2.c_3 {
    /** initialize */
    @Override
    public void a(String developerKey, c_2.a_2 listener) {
        listener.a(this, a_2.a(getContext()));
    }
}
