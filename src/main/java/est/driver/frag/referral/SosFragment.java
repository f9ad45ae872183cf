package est.driver.frag.referral;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.driver.common.TransitionType;
import est.driver.ESTApp;
import est.driver.frag.BaseFragment;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

/**
 * Placeholder for the cabinet's special function (ESTActivity.showSos): a caption, a text and an
 * image from the dummy image base URL.
 */
public class SosFragment extends BaseFragment {
    /**
     * Cleared with the other screens' static flags when the activity finishes
     * (ESTActivity.resetStaticFlags).
     */
    public static boolean isActive = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_placeholder, container, false);
        Typeface fontLight = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);

        TextView title = (TextView) view.findViewById(R.id.txvPlaceholderTitle);
        title.setTypeface(fontLight);
        title.setText("SOS");

        TextView text = (TextView) view.findViewById(R.id.txvPlaceholderText);
        text.setTypeface(fontLight);
        text.setText("Экстренная помощь водителю скоро появится в приложении");

        ImageView image = (ImageView) view.findViewById(R.id.imvPlaceholder);
        ESTApp.instance.getNotifier().loadImage(getString(R.string.base_dummy_images_url, "stub-sos"), image);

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
        getEstActivity().showCabinet(TransitionType.Back);
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public BaseFragment newInstance() {
        return new SosFragment();
    }
}
