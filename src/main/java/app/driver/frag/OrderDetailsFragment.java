/*
 * Shows a placeholder page. bindViews sets fonts on the title and button label, and loads an image
 * into ivMock through the app notifier, with the URL built from the base_dummy_images_url string
 * resource and stubName. It also wires a back-navigation click on the button and then hides that
 * button. Back navigation hides the search panel and returns to backTarget with a back transition,
 * and the side menu is disabled on this screen.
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
import est.driver.utils.FontProvider.FontFace;

public class OrderDetailsFragment extends BaseFragment {

    /**
     * Substituted into the base_dummy_images_url format string to choose which image loads into
     * ivMock.
     */
    private String stubName  = "stub-order-details";


    FrameLayout buttonContainer;
    TextView    buttonLabel;


    public static boolean sEnabled = false;


    /**
     * Returns a fresh fragment on each call, whereas createInstance returns null.
     */
    @Override
    public BaseFragment newInstance() {
        return new OrderDetailsFragment();
    }


    @Override
    public BaseFragment createInstance() {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View       view       = inflater.inflate(R.layout.f_accountdetails_orders, container, false);
        bindViews(view);
        return view;
    }


    @Override
    public void unlockOrientation() {
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    @Override
    public void navigateBack() {
        // The search panel is hidden first, then the base-class field backTarget is shown with the
        // Back transition.
        hideSearchPanel();
        getEstActivity().showFragmentOrBack(backTarget, TransitionType.Back);
    }


    private void bindViews(View view) {

        TextView mockTitle = (TextView) view.findViewById(R.id.mockText1);
        FrameLayout root = (FrameLayout) view.findViewById(R.id.mockRoot);
        buttonContainer = (FrameLayout) view.findViewById(R.id.mockButton);
        buttonLabel = (TextView) view.findViewById(R.id.mockButtonText);

        Typeface fontRegular = getEstActivity().getFontProvider().getTypeface(FontFace.PFSquareSansProLight);
        Typeface fontLight = getEstActivity().getFontProvider().getTypeface(FontFace.PFSquareSansProThin);

        mockTitle.setTypeface(fontRegular);
        buttonLabel.setTypeface(fontRegular);

        // An INVISIBLE view receives no clicks, so this handler only fires once the button is made
        // visible again.
        buttonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateBack();
            }
        });
        buttonContainer.setVisibility(View.INVISIBLE);
        ImageView ivMock = (ImageView) view.findViewById(R.id.ivMock);
        ESTApp.instance.getNotifier().loadImage(getString(R.string.base_dummy_images_url, stubName), ivMock);
    }

}
