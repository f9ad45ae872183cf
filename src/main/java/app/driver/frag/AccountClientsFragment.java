/*
 * Placeholder screen for an account's clients page. It inflates a layout, sets the light typeface
 * on its text, hides its button, and loads a stub image into an ImageView from a URL built out of
 * a string resource and a fixed name. Going back hides the search panel and returns to backTarget.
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

public class AccountClientsFragment extends BaseFragment {

    public static boolean enabled = false;

    FrameLayout mockButton;
    TextView mockButtonText;

    /**
     * Inserted into the base_dummy_images_url format string to build the address of the image
     * shown on this page.
     */
    private String stubAccountName = "stub-account-details-clients";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.f_accountdetails_clients, container, false);

        // Calls getEstActivity and ESTApp.instance, so the fragment must already be attached and
        // the application instance must be set.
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
        return new AccountClientsFragment();
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public void navigateBack() {
        // The search panel is hidden before the transition so it does not stay visible on the
        // screen being returned to.
        hideSearchPanel();
        getEstActivity().showFragmentOrBack(backTarget, TransitionType.Back);
    }

    private void setupMockViews(View v) {
        TextView mockText = (TextView)v.findViewById(R.id.mockText1);
        mockButton = (FrameLayout)v.findViewById(R.id.mockButton);
        mockButtonText = (TextView)v.findViewById(R.id.mockButtonText);

        FontProvider fp = getEstActivity().getFontProvider();
        Typeface tfLight = fp.getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        fp.getTypeface(FontProvider.FontFace.PFSquareSansProThin);

        mockText.setTypeface(tfLight);
        mockButtonText.setTypeface(tfLight);

        // The button is made INVISIBLE just below, and invisible views get no touch events, so
        // this listener only fires if the visibility is changed later.
        mockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });

        mockButton.setVisibility(View.INVISIBLE);

        ImageView imv = (ImageView) v.findViewById(R.id.ivMock);
        // getString substitutes stubAccountName into the resource's format argument.
        String requestURL = getString(R.string.base_dummy_images_url, stubAccountName);
        // The image is loaded through the application's notifier into the view; ESTApp.instance
        // must not be null here.
        ESTApp.instance.getNotifier().loadImage(requestURL, imv);
    }

}
