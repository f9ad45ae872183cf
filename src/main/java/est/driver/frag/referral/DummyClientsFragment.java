/*
 * Fixes the placeholder's caption, text and image name for the clients panel; newInstance builds a
 * fresh copy of the same screen.
 */
package est.driver.frag.referral;

import est.driver.frag.BaseFragment;

/**
 * Placeholder for the side menu's first referral panel while the user has not signed in
 * (ESTActivity.showDummyClients).
 */
public class DummyClientsFragment extends PlaceholderFragment {
    public DummyClientsFragment() {
        // The third argument is the image name that PlaceholderFragment places into the dummy
        // images URL.
        super("Мои пассажиры",
                "Здесь вы увидите пассажиров, которых пригласили",
                "stub-without-login-clients");
    }

    @Override
    public BaseFragment newInstance() {
        return new DummyClientsFragment();
    }
}
