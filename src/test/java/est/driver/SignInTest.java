package est.driver;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.driver.frag.CabinetFragment;
import app.driver.frag.CountrySelectFragment;
import app.driver.frag.EmailLoginFragment;
import app.driver.frag.LoginPasswordFragment;
import est.auth.AuthSession;
import est.driver.plus.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Sign-in job: from the start, the drawer's top area opens the login screen; the stand-in's phone
 * and password typed into the screens sign in, and with no city chosen yet the country list follows.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signInWithPhoneAndPasswordKeepsTheTokensAndAsksForTheCountry() throws Exception {
        Runnable standIns = ProgramStart.startStandIns();
        try {
            ESTActivity activity = ProgramStart.launch();
            waitFor(activity, CabinetFragment.class);
            AuthSession session = ESTApp.instance.authClient;
            assertFalse(session.isLoggedIn());

            activity.findViewById(R.id.sideMenuTopArea).performClick();
            View screen = waitFor(activity, EmailLoginFragment.class);
            for (char digit : "9990000001".toCharArray()) {
                screen.findViewById(keys[digit - '0']).performClick();
            }
            screen.findViewById(R.id.registrationButtonPhone).performClick();

            screen = waitFor(activity, LoginPasswordFragment.class);
            ((EditText) screen.findViewById(R.id.etPass)).setText("secret");
            screen.findViewById(R.id.registrationButton).performClick();

            waitFor(activity, CountrySelectFragment.class);
            assertTrue(session.isLoggedIn());
            assertFalse(session.getRefreshToken().isEmpty());
        } finally {
            standIns.run();
        }
    }

    private static final int[] keys = {R.id.flKey0, R.id.flKey1, R.id.flKey2, R.id.flKey3, R.id.flKey4,
            R.id.flKey5, R.id.flKey6, R.id.flKey7, R.id.flKey8, R.id.flKey9};

    /** Lets the program run until it shows the given screen, for at most 20 s. */
    private static View waitFor(ESTActivity activity, Class<?> screen) throws InterruptedException {
        for (int i = 0; i < 200 && !(screen.isInstance(activity.currentFragment) && activity.currentFragment.getView() != null); i++) {
            ProgramStart.run(100);
        }
        assertEquals(screen.getSimpleName(), ProgramStart.screen(activity));
        return activity.currentFragment.getView();
    }
}
