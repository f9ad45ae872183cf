/*
 * One tutorial page that shows a top text and a bottom text in the light typeface. create stores
 * both texts in the arguments bundle, and onCreateView reads them back through loadArguments and
 * puts them on the two views. A page built without create therefore has no text to show. The page
 * pins portrait orientation, has a top bar and keeps the side menu disabled.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import est.driver.plus.R;
import est.driver.utils.FontProvider;

public class TutorialPageFragment extends BaseFragment {

    private String topText;
    private String bottomText;

    private TextView topTextView;
    private TextView bottomTextView;

    /**
     * Passes the texts through arguments rather than fields, so they are still there when the
     * framework re-creates the fragment from its arguments.
     */
    public static TutorialPageFragment create(String topText, String bottomText) {
        TutorialPageFragment instance = new TutorialPageFragment();
        Bundle args = new Bundle();
        args.putString("topText", topText);
        args.putString("bottomText", bottomText);
        instance.setArguments(args);
        return instance;
    }

    /**
     * A missing key yields an empty string. With no arguments bundle at all, both fields stay
     * null.
     */
    private void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            topText = args.getString("topText", "");
            bottomText = args.getString("bottomText", "");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_tutorial_page, container, false);
        // Arguments are read each time the view is built, not in onCreate, so the fields are set
        // just before the views use them.
        loadArguments();

        topTextView = (TextView) view.findViewById(R.id.topText);
        bottomTextView = (TextView) view.findViewById(R.id.bottomText);

        final Typeface lightTypeface = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        topTextView.setTypeface(lightTypeface);
        bottomTextView.setTypeface(lightTypeface);

        topTextView.setText(topText);
        bottomTextView.setText(bottomText);
        return view;
    }

    @Override
    public void unlockOrientation() {
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public BaseFragment newInstance() {
        return null;
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public boolean isSideMenuEnabled() {
        return false;
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }
}
