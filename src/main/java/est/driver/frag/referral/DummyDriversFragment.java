/*
 * Fixes the placeholder's caption, text and image name for the drivers panel; newInstance builds a
 * fresh copy of the same screen.
 */
package est.driver.frag.referral;

import est.driver.frag.BaseFragment;

/**
 * Placeholder for the side menu's second referral panel while the user has not signed in
 * (ESTActivity.showDummyDrivers).
 */
public class DummyDriversFragment extends PlaceholderFragment {
    public DummyDriversFragment() {
        // The third argument is the image name that PlaceholderFragment places into the dummy
        // images URL.
        super("Мои водители",
                "Здесь вы увидите водителей, которых пригласили",
                "stub-without-login-drivers");
    }

    @Override
    public BaseFragment newInstance() {
        return new DummyDriversFragment();
    }
}
