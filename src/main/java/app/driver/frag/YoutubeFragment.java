/*
 * Base screen for a video with close and next buttons over an orientation-dependent background
 * image; subclasses supply the video id, both image paths and what next does. onCreateView binds
 * views, sets the light font and wires the buttons, then loads the background. onResume places a
 * new video child fragment into the container each time, replacing any earlier one. Back reads the
 * lastScreenIsReferral argument to choose between opening the drawer and returning to backTarget.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

public abstract class YoutubeFragment extends BaseFragment {

    ImageView arrowImage;
    FrameLayout closeButton;
    FrameLayout nextButton;
    LinearLayout background;
    FrameLayout youtubeContainer;
    ConstraintLayout constraintRoot;

    RelativeLayout backgroundLayout;
    RelativeLayout rootLayout;

    TextView closeLabel;
    TextView nextLabel;

    /**
     * Set in onResume; it is null until the first resume, which the next button checks before
     * releasing the player.
     */
    est.auth.Media.YoutubeFragment videoFragment = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_youtube_fragment, container, false);
        background = view.findViewById(R.id.llBackground);
        youtubeContainer = view.findViewById(R.id.youtube_fragment);
        constraintRoot = view.findViewById(R.id.constraint);
        closeButton = view.findViewById(R.id.closeButton);
        closeLabel = view.findViewById(R.id.tvClose);
        nextButton = view.findViewById(R.id.nextButton);
        arrowImage = view.findViewById(R.id.ivArrow);
        nextLabel = view.findViewById(R.id.tvNext);
        backgroundLayout = view.findViewById(R.id.rlBackground);
        rootLayout = view.findViewById(R.id.rl_root);

        Typeface light = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);

        closeLabel.setTypeface(light);
        nextLabel.setTypeface(light);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoFragment != null) {
                    // The player is released before the subclass handles next, so playback stops
                    // before any navigation.
                    videoFragment.releasePlayer();
                }
                onNextClicked();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateBack();
            }
        });

        loadBackground();


        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // A new video fragment is created on each resume; replace() swaps out the one from the
        // previous resume.
        videoFragment = est.auth.Media.YoutubeFragment.newInstance(getVideoId());
        getChildFragmentManager().beginTransaction().replace(R.id.youtube_fragment, videoFragment).commit();
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    public abstract void onNextClicked();

    @Override
    public BaseFragment createInstance() {
        // Only refreshes the background, which has no effect before the view exists; no instance
        // is built.
        loadBackground();
        return null;
    }

    private void loadBackground() {
        // Before onCreateView binds the views there is nothing to update, so the call does
        // nothing.
        if (constraintRoot == null) return;

        // Integer.MIN_VALUE for both sizes is Glide's original-size value, so the bitmap is
        // requested at full size.
        com.bumptech.glide.request.target.SimpleTarget<Bitmap> customTarget = new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
            @Override
            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                BitmapDrawable drawable = new BitmapDrawable(getEstActivity().getResources(), resource);
                // setBackground exists only from API 16, so on older devices the image is loaded
                // but not applied.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    backgroundLayout.setBackground(drawable);
                }
            }
        };


        if (ESTApp.instance.mapController.isPortrait()) {
            // The image address is the base_dummy_images_url format string filled with the
            // subclass path for the current orientation.
            ESTApp.instance.getNotifier().loadBitmap(getString(R.string.base_dummy_images_url, getPortraitUrl()), customTarget);
            Log.d("fyoutube","isOrientationPortrait: " + getPortraitUrl());
        } else {
            ESTApp.instance.getNotifier().loadBitmap(getString(R.string.base_dummy_images_url, getLandscapeUrl()), customTarget);
            Log.d("fyoutube","isOrientationPortrait: " + getLandscapeUrl());
        }


        // keep the video area at 16:9 for the current orientation
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintRoot);
        // "H,16:9" derives height from width, so a 1080-wide area becomes about 608 high. "W,16:9"
        // derives width from height, so a 720-high area becomes 1280 wide.
        constraintSet.setDimensionRatio(R.id.youtube_fragment, ESTApp.instance.mapController.isPortrait()
                ? "H,16:9"
                : "W,16:9");
        constraintSet.applyTo(constraintRoot);
    }

    @Override
    public void navigateBack() {
        hideSearchPanel();
        Bundle bundle = getArguments();
        // With no arguments, back does nothing beyond hiding the search panel; a missing key
        // counts as true and opens the drawer after 800.
        if (bundle != null) {
            if (bundle.getBoolean("lastScreenIsReferral", true)) {
                ESTApp.instance.navigator.openDrawerAfter(800);
            } else {
                getEstActivity().showFragmentOrBack(backTarget, TransitionType.Previous);
            }
        }
    }

    public abstract String getVideoId();

    public abstract String getPortraitUrl();

    public abstract String getLandscapeUrl();


}
