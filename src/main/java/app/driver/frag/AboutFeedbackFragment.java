/*
 * Shows a feedback screen with two buttons: one opens this app's store listing and the other hands
 * over to the activity's feedback screen. onCreateView binds the views, gives all four labels one
 * typeface and wires both clicks. openStorePage builds intents through buildStoreIntent, trying
 * the market scheme first and falling back to the https store page when no app can open it.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.driver.common.TransitionType;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

public class AboutFeedbackFragment extends BaseFragment {

    TextView rateButtonText;
    TextView commentButtonText;
    TextView rateTipText;
    TextView commentTipText;
    FrameLayout rateButton;
    FrameLayout commentButton;

    /**
     * Static factory that calls the constructor directly; the overridden instance methods
     * newInstance and createInstance below both return null, so this is the way to get a usable
     * instance.
     */
    public static AboutFeedbackFragment newInstance5() {
        return new AboutFeedbackFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_about_feedback, parent, false);
        // One typeface is fetched from the activity's font provider and shared by all four labels;
        // whatever the local name says, the face requested is the Regular one.
        final Typeface pfThin = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        rateButtonText = (TextView) v.findViewById(R.id.rateButtonText);
        commentButtonText = (TextView) v.findViewById(R.id.commentButtonText);
        rateTipText = (TextView) v.findViewById(R.id.rateTipText);
        commentTipText = (TextView) v.findViewById(R.id.commentTipText);
        rateButton = (FrameLayout) v.findViewById(R.id.rateButton);
        commentButton = (FrameLayout) v.findViewById(R.id.commentButton);

        rateButtonText.setTypeface(pfThin);
        commentButtonText.setTypeface(pfThin);
        rateTipText.setTypeface(pfThin);
        commentTipText.setTypeface(pfThin);
        rateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openStorePage();
            }
        });

        commentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes null as the first argument with the standard transition; what
                // showFeedback does with that null is up to the activity.
                getEstActivity().showFeedback(null, TransitionType.Standard);
            }
        });

        return v;
    }

    /**
     * If no installed app handles the market-scheme intent, startActivity throws
     * ActivityNotFoundException and the same query is sent to the https store page instead; an
     * exception from that second call is not caught here.
     */
    public void openStorePage() {
        try {
            startActivity(buildStoreIntent("market://details"));
        } catch (ActivityNotFoundException anfe) {
            startActivity(buildStoreIntent("https://play.google.com/store/apps/details"));
        }
    }

    private Intent buildStoreIntent(String marketUrl) {
        // Appends "?id=" and the hosting activity's package name to the given base, so both the
        // market and the https variants point at the running app's own listing.
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(String.format("%s?id=%s", marketUrl, getEstActivity().getPackageName())));
        int sdkInt = Build.VERSION.SDK_INT;
        // NO_HISTORY keeps the store screen out of the back stack once the user leaves it, and
        // NEW_DOCUMENT with MULTIPLE_TASK opens it in a task of its own rather than on top of this
        // app's task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return goToMarket;
    }

    @Override
    public BaseFragment newInstance() {
        return null;
    }

    @Override
    public void unlockOrientation() {
        // When the base class calls this, the activity is pinned to portrait.
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean hasTopBar() {
        // Tells the base fragment that this screen shows the top bar.
        return true;
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }
}
