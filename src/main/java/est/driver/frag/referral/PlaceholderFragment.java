/*
 * Base for static information screens. Subclasses pass a caption, a text and an image name, and
 * onCreateView fills a shared layout with them in the light font. The image is loaded through the
 * app's notifier from a URL built with the base_dummy_images_url format string. The screen keeps a
 * top bar, sets the activity to portrait, and answers back by asking the navigator to open the
 * side menu.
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

/**
 * A placeholder screen like DummyCashAccountFragment: a caption, a text and an image from the
 * dummy image base URL. Back opens the side menu after 50 ms, when it is closed.
 */
public abstract class PlaceholderFragment extends BaseFragment {
    /**
     * Final and set once, by the subclass constructor. When Android recreates the fragment it
     * calls the subclass's no-argument constructor, which passes the same values again.
     */
    private final String caption, text, image;

    protected PlaceholderFragment(String caption, String text, String image) {
        this.caption = caption;
        this.text = text;
        this.image = image;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_placeholder, container, false);
        // The title and body share one light typeface from the activity's font provider.
        Typeface fontLight = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);

        TextView title = (TextView) view.findViewById(R.id.txvPlaceholderTitle);
        title.setTypeface(fontLight);
        title.setText(caption);

        TextView body = (TextView) view.findViewById(R.id.txvPlaceholderText);
        body.setTypeface(fontLight);
        body.setText(text);

        ImageView imageView = (ImageView) view.findViewById(R.id.imvPlaceholder);
        // The image name is the format argument that fills the URL resource's placeholder before
        // the notifier loads it into the view.
        ESTApp.instance.getNotifier().loadImage(getString(R.string.base_dummy_images_url, image), imageView);

        return view;
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public void unlockOrientation() {
        // Sets the activity to portrait rather than releasing the orientation.
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void navigateBack() {
        // Does nothing when the fragment has no activity or the drawer is already open; otherwise
        // it calls openDrawerAfter with 50.
        if (getEstActivity() != null && ESTApp.instance.navigator.drawerClosed)
            ESTApp.instance.navigator.openDrawerAfter(50);
    }

    @Override
    public BaseFragment createInstance() {
        // Returns null, unlike the subclasses' newInstance, which return a fresh screen.
        return null;
    }
}
