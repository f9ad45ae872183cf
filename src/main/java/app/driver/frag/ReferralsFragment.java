/*
 * Shows a fixed referrals placeholder: two labels in the light typeface and an image that the
 * notifier fetches from a URL built with the base dummy-images string resource. It takes no
 * arguments, and back resets the UI state and opens the side drawer.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import est.driver.ESTApp;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

public class ReferralsFragment extends BaseFragment {

    /**
     * Creates the page with no arguments. ReferralNetFragment uses it for its third tab.
     */
    public static ReferralsFragment newInstance2() {
        ReferralsFragment f = new ReferralsFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_referrals, container, false);

        Typeface robotoLight = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);

        TextView txvReferrals = (TextView) view.findViewById(R.id.txvReferrals);
        txvReferrals.setTypeface(robotoLight);

        TextView txvHereYouWillSeeYourReferrals = (TextView) view.findViewById(R.id.txvHereYouWillSeeYourReferrals);
        txvHereYouWillSeeYourReferrals.setTypeface(robotoLight);

        ImageView imvIsNotLogin = (ImageView) view.findViewById(R.id.imv_f_dummy_referrals);
        // The string resource is a format that takes the image name as its argument. Loading is
        // handed to the notifier, which fills the ImageView.
        ESTApp.instance.getNotifier().loadImage(getString(R.string.base_dummy_images_url, "stub-without-login-my-taxis"), imvIsNotLogin);

        return view;
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public BaseFragment newInstance() {
        // Delegates to createInstance2, which builds a new fragment without arguments, the same
        // way newInstance2 does.
        return createInstance2();
    }

    @Override
    public void unlockOrientation() {
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public ReferralsFragment createInstance2() {
        return new ReferralsFragment();
    }

    @Override
    public void navigateBack() {
        ESTApp.instance.uiController.resetState();
        ESTApp.instance.navigator.openDrawer();
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }
}
