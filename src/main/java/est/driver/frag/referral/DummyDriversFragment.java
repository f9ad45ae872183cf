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

/**
 * Placeholder for the side menu's second referral panel while the user has not signed in
 * (ESTActivity.showDummyDrivers), like DummyCashAccountFragment.
 */
public class DummyDriversFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_placeholder, container, false);
        Typeface fontLight = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);

        TextView title = (TextView) view.findViewById(R.id.txvPlaceholderTitle);
        title.setTypeface(fontLight);
        title.setText("Мои водители");

        TextView text = (TextView) view.findViewById(R.id.txvPlaceholderText);
        text.setTypeface(fontLight);
        text.setText("Здесь вы увидите водителей, которых пригласили");

        ImageView image = (ImageView) view.findViewById(R.id.imvPlaceholder);
        ESTApp.instance.getNotifier().loadImage(getString(R.string.base_dummy_images_url, "stub-without-login-drivers"), image);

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
        // Back opens the side menu after 50 ms, when it is closed.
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
