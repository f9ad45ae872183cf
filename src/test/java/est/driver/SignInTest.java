package est.driver;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.driver.frag.CabinetFragment;
import est.auth.AuthSession;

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
            ProgramStart.waitFor(activity, CabinetFragment.class);
            AuthSession session = ESTApp.instance.authClient;
            assertFalse(session.isLoggedIn());

            ProgramStart.signIn(activity);
            assertTrue(session.isLoggedIn());
            assertFalse(session.getRefreshToken().isEmpty());
        } finally {
            standIns.run();
        }
    }
}
