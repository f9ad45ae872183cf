/*
 * Passes a fixed caption, text and image name to PlaceholderFragment. Back returns to the cabinet,
 * and newInstance makes a fresh instance.
 */
package app.driver.frag;

import app.driver.common.TransitionType;
import est.driver.frag.BaseFragment;
import est.driver.frag.referral.PlaceholderFragment;

/**
 * Placeholder for the support screen (ESTActivity.showSupport): a caption, a text and an image
 * from the dummy image base URL.
 */
public class SupportFragment extends PlaceholderFragment {
    public SupportFragment() {
        super("Служба поддержки",
                "Связаться со службой поддержки можно будет прямо из приложения",
                "stub-support");
    }

    @Override
    public void navigateBack() {
        getEstActivity().showCabinet(TransitionType.Back);
    }

    @Override
    public BaseFragment newInstance() {
        return new SupportFragment();
    }
}
