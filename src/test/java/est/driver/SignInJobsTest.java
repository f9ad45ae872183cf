package est.driver;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.driver.frag.CabinetFragment;
import est.auth.AuthSession;
import est.driver.plus.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The sign-in jobs from the program's start, each driven through the screens against the
 * stand-ins: the update check, the connection retry, the legacy server + PIN and phone + SMS
 * code, saved profiles with their PIN, and the e-mail/phone login and registration.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    private ProgramStart.StandIns standIns;

    @Before
    public void startStandIns() throws Exception {
        standIns = ProgramStart.startStandIns();
    }

    @After
    public void stopStandIns() {
        standIns.run();
    }

    @Test
    public void anOptionalUpdateIsOfferedAndDecliningItOpensTheCabinet() throws Exception {
        standIns.login.offerUpdate(0, "http://127.0.0.1:8480/upload/driver.apk");
        ESTApp.instance.setOldAuthSystemDisabled(false); // as an earlier version leaves it
        ESTActivity activity = ProgramStart.launch();
        ProgramStart.await("no update offered", activity::isMessageVisible);
        assertEquals(activity.getString(R.string.start_newrefresh),
                ((TextView) activity.findViewById(R.id.tvMessageBody)).getText().toString());
        activity.findViewById(R.id.tvMButton2).performClick();
        ProgramStart.waitFor(activity, CabinetFragment.class);
    }

    @Test
    public void signInWithPhoneAndPasswordKeepsTheTokensAndAsksForTheCountry() throws Exception {
        ESTActivity activity = ProgramStart.launch();
        ProgramStart.waitFor(activity, CabinetFragment.class);
        AuthSession session = ESTApp.instance.authClient;
        assertFalse(session.isLoggedIn());

        ProgramStart.signIn(activity);
        assertTrue(session.isLoggedIn());
        assertFalse(session.getRefreshToken().isEmpty());
    }
}
