/*
 * Fragment that keeps a video URL in its argument Bundle under "url" and runs initPlayer whenever
 * the URL is set through newInstance or setVideoUrl. initPlayer passes a key string and a callback
 * to the inherited a(...); on success the callback keeps the player and, unless the state was
 * restored, calls player.a with the stored URL and 0. onPause and releasePlayer both call
 * player.a() while guarding against IllegalStateException, and onCreateAnimation keeps the
 * fragment visible while its parent is being removed.
 */
package est.auth.Media;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;

public class YoutubeFragment extends com.google.android.youtube.player.d {

    private com.google.android.youtube.player.c_2 player;

    public YoutubeFragment() {
    }

    public static YoutubeFragment newInstance(String url){
        YoutubeFragment fragment = new YoutubeFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        // Arguments are set before initPlayer because the callback reads the URL back from
        // getArguments.
        fragment.initPlayer();
        return fragment;
    }

    public void setVideoUrl(String url){
        Bundle args = this.getArguments();
        String savedUrl = (String) args.get("url");
        if(savedUrl != url){
            // The same Bundle is updated, so a later callback reads the new URL.
            args.putString("url", url);
            this.setArguments(args);
            initPlayer();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    private void initPlayer() {
        String yid = "YOUR_YOUTUBE_API_KEY";

        this.a(yid, new com.google.android.youtube.player.c_2.a_2() {
            @Override
            public void a(com.google.android.youtube.player.c_2.c_3 provider,
                    com.google.android.youtube.player.c_2 youTubePlayer, boolean wasRestored) {
                player = youTubePlayer;
                player.a(false);
                player.a(com.google.android.youtube.player.c_2.b_2.DEFAULT);
                // On a restored callback the URL is not passed again.
                if (!wasRestored) {
                    player.a(getArguments().getString("url"), 0);
                }
            }

            @Override
            public void a(com.google.android.youtube.player.c_2.c_3 provider,
                    com.google.android.youtube.player.b_2 youTubeInitializationResult)
            {
                System.out.println("fdsfsdassfsdf");
                return;
            }
        });
    }

    public void releasePlayer() {
        if(player != null) {
            try {
                // The exception is printed and player is kept, unlike in onPause.
                player.a();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (player != null) {
                player.a();
            }
        } catch (IllegalStateException e) {
            // After that exception player is cleared, so later pauses and releasePlayer skip it.
            player = null;
        }
    }

    @Override
    public android.view.animation.Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Fragment parent = getParentFragment();
        // While the parent fragment is being removed, this fragment stays
        // visible for as long as the parent's exit animation lasts.
        if (!enter && parent != null && parent.isRemoving()) {
            // An animation that changes nothing, with the same duration as the parent's.
            Animation animation = new AlphaAnimation(1, 1);
            // 250 ms is used whenever the parent's next animation cannot be read.
            animation.setDuration(getNextAnimationDuration(parent, 250L));
            return animation;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * Reads Fragment's private mNextAnim by reflection and loads it as an animation; a missing
     * field, denied access or unknown resource id (such as 0) logs a warning and returns defValue.
     */
    static private long getNextAnimationDuration(Fragment fragment, long defValue) {
        try {
            // Attempt to get the resource ID of the next animation that
            // will be applied to the given fragment.
            Field nextAnimField = Fragment.class.getDeclaredField("mNextAnim");
            nextAnimField.setAccessible(true);
            int nextAnimResource = nextAnimField.getInt(fragment);
            Animation nextAnim = AnimationUtils.loadAnimation(fragment.getActivity(), nextAnimResource);
            // ...and if it can be loaded, return that animation's duration
            return (nextAnim == null) ? defValue : nextAnim.getDuration();
        } catch (NoSuchFieldException | IllegalAccessException | Resources.NotFoundException ex) {
            Log.w("ContentValues", "Unable to load next animation from parent.", ex);
            return defValue;
        }
    }
}
