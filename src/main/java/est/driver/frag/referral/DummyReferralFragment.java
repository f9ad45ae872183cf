/*
 * Supplies the caption, text and image name for the referral network placeholder, and newInstance
 * returns a new screen carrying the same three values.
 */
package est.driver.frag.referral;

import est.driver.frag.BaseFragment;

/**
 * Placeholder for the side menu's referral network entry while the user has not signed in
 * (ESTActivity.showDummyReferral): a caption, a text and an image from the dummy image base URL,
 * like DummyCashAccountFragment.
 */
public class DummyReferralFragment extends PlaceholderFragment {
    public DummyReferralFragment() {
        // The third argument is the image name placed into the base_dummy_images_url format string
        // in PlaceholderFragment.onCreateView.
        super("Реферальная сеть",
                "Войдите в учетную запись, чтобы приглашать водителей и пассажиров в свою сеть",
                "stub-without-login-referral-network");
    }

    @Override
    public BaseFragment newInstance() {
        return new DummyReferralFragment();
    }
}
