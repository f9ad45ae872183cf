/*
 * Shows a fixed placeholder for the cash-account screen: two texts in the light font and a stub
 * image loaded by name through the app notifier. The screen stays in portrait, and going back
 * defers to the shared UI controller before reopening the side menu.
 */
package est.driver.frag.referral;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import est.driver.ESTApp;
import est.driver.frag.BaseFragment;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

public class DummyCashAccountFragment extends BaseFragment {
    public DummyCashAccountFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_dummy_cash_account, container, false);
        // The variable holds the PFSquareSansProLight typeface, which both texts use.
        Typeface fontAwesome = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);

        TextView txvControlYourIncome = (TextView)view.findViewById(R.id.txvControlYourIncome);
        txvControlYourIncome.setTypeface(fontAwesome);

        TextView txvHereYouWillSeeCashAccounts = (TextView)view.findViewById(R.id.txvHereYouWillSeeCashAccounts);
        txvHereYouWillSeeCashAccounts.setTypeface(fontAwesome);

        ImageView ivDrivers = (ImageView) view.findViewById(R.id.imv_f_dummy_cash_account);
        ESTApp.instance.getNotifier().loadImage(getString(R.string.base_dummy_images_url, "stub-without-login-account"), ivDrivers);

        return view;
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
    public void navigateBack() {
        // Hands back to the GUI manager first, then opens the side menu after 50 ms when it is closed.
        ESTApp.instance.uiController.onBack();
        // The drawer is reopened only while an activity is attached and the navigator reports it
        // closed.
        if (getEstActivity() != null && ESTApp.instance.navigator.drawerClosed)
            ESTApp.instance.navigator.openDrawerAfter(50);
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public BaseFragment newInstance() {
        return new DummyDriversFragment();
    }
}
