/*
 * Fixes the placeholder's caption, text and image key in its constructor and ties the screen into
 * navigation. Back returns to the cabinet with a back transition, and newInstance yields a fresh
 * copy of the same placeholder.
 */
package est.driver.frag.referral;

import app.driver.common.TransitionType;
import est.driver.frag.BaseFragment;

/**
 * Placeholder for the cabinet's special function (ESTActivity.showSos): a caption, a text and an
 * image from the dummy image base URL.
 */
public class SosFragment extends PlaceholderFragment {
    /**
     * Cleared with the other screens' static flags when the activity finishes
     * (ESTActivity.resetStaticFlags).
     */
    public static boolean isActive = false;

    public SosFragment() {
        super("SOS",
                "Экстренная помощь водителю скоро появится в приложении",
                "stub-sos");
    }

    @Override
    public void navigateBack() {
        // Always goes to the cabinet, whichever screen opened this one.
        getEstActivity().showCabinet(TransitionType.Back);
    }

    @Override
    public BaseFragment newInstance() {
        // Each call builds a new screen with the same fixed texts, and nothing is carried over
        // from this instance.
        return new SosFragment();
    }
}
