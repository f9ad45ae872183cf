/*
 * Placeholder screen for an account's drivers page. It inflates a layout, sets the light typeface
 * on its text, hides its button, and loads a stub image from a URL built from a string resource
 * and a fixed name. Going back hides the search panel and returns to backTarget.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

public class AccountDriversFragment extends BaseFragment {

    public static boolean enabled = false;

    FrameLayout mockButton;
    TextView mockButtonText;

    /**
     * Substituted into the base_dummy_images_url format string to build the address of this page's
     * image.
     */
    private String stubOrderName = "stub-current-order";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.f_accountdetails_drivers, container, false);
        // Uses getEstActivity and ESTApp.instance, so the fragment must be attached and the
        // application instance set.
        setupMockViews(v);

        return v;
    }

    @Override
    public boolean isSideMenuEnabled() {
        return false;
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public void unlockOrientation() {
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public BaseFragment newInstance() {
        return new AccountDriversFragment();
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public void navigateBack() {
        // The search panel is hidden first so it does not carry over to the screen being returned
        // to.
        hideSearchPanel();
        getEstActivity().showFragmentOrBack(backTarget, TransitionType.Back);
    }

    private void setupMockViews(View v) {
        TextView mockText = (TextView)v.findViewById(R.id.mockText1);
        FrameLayout mockRoot = (FrameLayout) v.findViewById(R.id.mockRoot);
        mockButton = (FrameLayout) v.findViewById(R.id.mockButton);
        mockButtonText = (TextView) v.findViewById(R.id.mockButtonText);

        FontProvider fp = getEstActivity().getFontProvider();
        Typeface tfLight = fp.getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        fp.getTypeface(FontProvider.FontFace.PFSquareSansProThin);

        mockText.setTypeface(tfLight);
        mockButtonText.setTypeface(tfLight);

        // The button is set INVISIBLE right after this, and invisible views get no touch events,
        // so the listener only fires if visibility is changed later.
        mockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });

        mockButton.setVisibility(View.INVISIBLE);

        ImageView imv = (ImageView) v.findViewById(R.id.ivMock);
        // getString fills the resource's format argument with stubOrderName.
        String requestURL = getString(R.string.base_dummy_images_url, stubOrderName);
        // ESTApp.instance must not be null here, because the image is requested through its
        // notifier.
        ESTApp.instance.getNotifier().loadImage(requestURL, imv);
    }
}
