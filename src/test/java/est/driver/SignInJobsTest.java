/*
 * Drives the app's sign-in flows end to end under Robolectric. Each test gets its servers from
 * ProgramStart.startStandIns in @Before and stops them in @After. It launches ESTActivity through
 * ProgramStart, clicks through the fragments by view id, and checks the screen reached, the
 * toasts, the message box and the AuthSession held on ESTApp.instance. typePin presses the legacy
 * numpad by digit, while the newer screens get keys through ProgramStart.typeKeys. Some tests
 * build on their own earlier steps: ProgramStart.signIn must leave a saved profile and PIN before
 * the next launch asks for it.
 */
package est.driver;

import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.driver.frag.CabinetFragment;
import app.driver.frag.ConnectionErrorFragment;
import app.driver.frag.CountrySelectFragment;
import app.driver.frag.EmailLoginFragment;
import app.driver.frag.EnterConfirmFragment;
import app.driver.frag.EnterPhoneFragment;
import app.driver.frag.EnterServerFragment;
import app.driver.frag.LoginPasswordFragment;
import app.driver.frag.PinCodePagerFragment;
import app.driver.frag.PinEntryFragment;
import app.driver.frag.RegistrationPasswordFragment;
import app.driver.frag.SetPincodeFragment;
import app.driver.frag.SettingsPagerFragment;
import est.auth.AuthSession;
import est.auth.Inner.location.LocationFinder;
import est.auth.Inner.model.UserProfile;
import est.stub.auth.AuthServer;
import est.driver.plus.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-in jobs from the program's start, each driven through the screens against the
 * stand-ins: the update check, the connection retry, the legacy server + PIN and phone + SMS
 * code, saved profiles with their PIN, and the e-mail/phone login and registration.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    /**
     * Handle shared by setup, teardown and the tests: run() shuts everything down, login scripts
     * responses such as an update offer, and rest reports the codes it sent, request counts and
     * crash reports.
     */
    private ProgramStart.StandIns standIns;

    /**
     * Location off: after a sign-in with no city the session's location lookup (LocationFinder)
     * waits 15 s on AsyncTask's serial executor, which would hold up the legacy screens' HTTP
     * tasks (TextUtils2.fetchText) of the tests after it.
     */
    @Before
    public void startStandIns() throws Exception {
        // Only the location provider is switched off here; the location-lookup test turns it back
        // on for its own lookup.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        standIns = ProgramStart.startStandIns();
    }

    @After
    public void stopStandIns() {
        // Runs after each test, pass or fail, so nothing started in @Before outlives the test.
        standIns.run();
    }

    @Test
    public void anOptionalUpdateIsOfferedAndDecliningItOpensTheCabinet() throws Exception {
        // Scripts the login service to offer an update; the test relies only on that offer being
        // one the second message button can decline.
        standIns.login.offerUpdate(0, "http://127.0.0.1:8480/upload/driver.apk");
        // Keeps the legacy auth path enabled for this launch.
        ESTApp.instance.setOldAuthSystemDisabled(false); // as an earlier version leaves it
        ESTActivity activity = ProgramStart.launch();
        // The message body must be start_newrefresh, and tvMButton2 declines the offer, after
        // which the cabinet must appear.
        ProgramStart.await("no update offered", activity::isMessageVisible);
        assertEquals(activity.getString(R.string.start_newrefresh),
                ((TextView) activity.findViewById(R.id.tvMessageBody)).getText().toString());
        activity.findViewById(R.id.tvMButton2).performClick();
        ProgramStart.waitFor(activity, CabinetFragment.class);
    }

    @Test
    public void aLocationLookupWithoutAnyFixGivesUpAndEndsItsThread() throws Exception {
        // Overrides @Before so the finder really requests updates; no fix is ever simulated, so
        // the lookup can only give up.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // Snapshot of the threads alive now, so that only threads started by the lookup are
        // examined afterwards.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // With no fix arriving, getLocation must come back with an undefined location.
        assertFalse(new LocationFinder(RuntimeEnvironment.getApplication()).getLocation(2000, 1000).isDefined());
        // Passes once no new thread has Looper.loop in its stack, meaning the lookup's looper
        // thread has quit rather than lingering.
        ProgramStart.await("the lookup's thread still loops", () -> Thread.getAllStackTraces().entrySet().stream()
                .noneMatch(t -> !before.contains(t.getKey()) && Arrays.toString(t.getValue()).contains("Looper.loop")));
    }

    @Test
    public void withTheSignInServiceDownTheRetryWaitsForItAndThenGoesOn() throws Exception {
        // With the REST service stopped, the launch must fall back to ConnectionErrorFragment.
        standIns.rest.stop();
        ESTActivity activity = ProgramStart.launch();
        View screen = ProgramStart.waitFor(activity, ConnectionErrorFragment.class);
        screen.findViewById(R.id.reconnectButton).performClick();
        // A retry while the service is still down gives the connection-error toast and must leave
        // the screen on ConnectionErrorFragment.
        ProgramStart.await("no error toast", () -> "Ошибка подключения".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("ConnectionErrorFragment", ProgramStart.screen(activity));

        // A fresh AuthServer on 8480 answers the second retry; the finally block stops it whether
        // or not the cabinet appears.
        AuthServer.Handle rest = AuthServer.start(8480);
        try {
            screen.findViewById(R.id.reconnectButton).performClick();
            ProgramStart.waitFor(activity, CabinetFragment.class);
        } finally {
            rest.stop();
        }
    }

    @Test
    public void legacyServerLoginRefusesAWrongPinAndSignsInWithTheRightOne() throws Exception {
        // The legacy server list and its PIN screen exist only while the old auth system is
        // enabled.
        ESTApp.instance.setOldAuthSystemDisabled(false); // as an earlier version leaves it
        ESTActivity activity = ProgramStart.launch();
        ProgramStart.waitFor(activity, CabinetFragment.class);
        // cabinet_enter opens the legacy server list, and the first server is picked only once the
        // list has rows.
        activity.findViewById(R.id.cabinet_enter).performClick();
        ListView servers = ProgramStart.waitFor(activity, EnterServerFragment.class).findViewById(R.id.enter_lv_servers);
        ProgramStart.await("no server listed", () -> servers.getChildCount() > 0);
        servers.performItemClick(servers.getChildAt(0), 0, 0);
        View screen = ProgramStart.waitFor(activity, PinEntryFragment.class);

        // 1235 differs from the accepted 1234 in its last digit; after the refusal, the first PIN
        // star shows pin_invalid.
        typePin(screen, "1235");
        ProgramStart.await("wrong PIN not refused", () -> "Wrong PIN".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.pin_invalid, shadowOf(((ImageView) screen.findViewById(R.id.ivPinStar1)).getDrawable()).getCreatedFromResId());

        // The correct PIN returns to the cabinet with the enter_connectok toast.
        typePin(screen, "1234");
        ProgramStart.waitFor(activity, CabinetFragment.class);
        assertEquals(activity.getString(R.string.enter_connectok), ShadowToast.getTextOfLatestToast());
        // A connection state above -100 is taken as a live session; await covers a session that
        // starts after the screen has changed.
        ProgramStart.await("no session", () -> ESTApp.instance.user.driverState.getConnectionState() > -100);
    }

    @Test
    public void legacyPhoneRegistrationRefusesAWrongCodeAndTakesTheSentOne() throws Exception {
        ESTApp.instance.setOldAuthSystemDisabled(false);
        ESTActivity activity = ProgramStart.launch();
        ProgramStart.waitFor(activity, CabinetFragment.class);
        activity.findViewById(R.id.cabinet_enter).performClick();
        // enter_but_add on the server list leads to phone entry; the ten digits typed next are
        // then looked up by the service as +79990000002.
        ProgramStart.waitFor(activity, EnterServerFragment.class).findViewById(R.id.enter_but_add).performClick();
        View screen = ProgramStart.waitFor(activity, EnterPhoneFragment.class);
        typePin(screen, "9990000002");
        screen.findViewById(R.id.flNumpadOk).performClick();
        screen = ProgramStart.waitFor(activity, EnterConfirmFragment.class);
        // Reads the code the service recorded for this number, so the test needs no fixed value.
        String code = standIns.rest.codeSentTo("+79990000002");

        // Picks a code that is sure to be wrong: 2222 if the sent code is 1111, otherwise 1111.
        typePin(screen, code.equals("1111") ? "2222" : "1111");
        screen.findViewById(R.id.flNumpadOk).performClick();
        ProgramStart.await("wrong code not refused", activity::isMessageVisible);
        assertEquals("Wrong code", ((TextView) activity.findViewById(R.id.tvMessageBody)).getText().toString());
        // Dismisses the error with the first button before the code is edited.
        activity.findViewById(R.id.tvMButton1).performClick();

        // Four presses of numpad_num12 precede the retyped code; the count matches the four digits
        // of 1111 or 2222.
        for (int i = 0; i < 4; i++) {
            screen.findViewById(R.id.numpad_num12).performClick();
        }
        typePin(screen, code);
        screen.findViewById(R.id.flNumpadOk).performClick();
        ProgramStart.waitFor(activity, CabinetFragment.class);
        assertEquals("Registered", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emailLoginRefusesAWrongPasswordThenSignsIn() throws Exception {
        // Without setOldAuthSystemDisabled(false), this launch still reaches the cabinet, with the
        // AuthSession not yet logged in.
        ESTActivity activity = ProgramStart.launch();
        ProgramStart.waitFor(activity, CabinetFragment.class);
        AuthSession session = ESTApp.instance.authClient;
        assertFalse(session.isLoggedIn());
        // sideMenuTopArea opens the e-mail login, and frameChangeMode switches its mode before the
        // address is typed.
        activity.findViewById(R.id.sideMenuTopArea).performClick();
        View screen = ProgramStart.waitFor(activity, EmailLoginFragment.class);
        screen.findViewById(R.id.frameChangeMode).performClick();
        ((EditText) screen.findViewById(R.id.etMail)).setText("driver@example.org");
        screen.findViewById(R.id.registrationButton).performClick();
        screen = ProgramStart.waitFor(activity, LoginPasswordFragment.class);

        ((EditText) screen.findViewById(R.id.etPass)).setText("wrongpass");
        screen.findViewById(R.id.registrationButton).performClick();
        // startsWith allows extra text after the message, and String.valueOf turns a missing toast
        // into "null" instead of throwing.
        ProgramStart.await("wrong password not refused",
                () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Wrong login or password"));
        assertFalse(session.isLoggedIn());

        ((EditText) screen.findViewById(R.id.etPass)).setText("secret");
        screen.findViewById(R.id.registrationButton).performClick();
        // The right password moves on to choosing a PIN, by which time the session holds a
        // non-empty refresh token.
        ProgramStart.waitFor(activity, SetPincodeFragment.class);
        assertTrue(session.isLoggedIn());
        assertFalse(session.getRefreshToken().isEmpty());
    }

    @Test
    public void anUnknownPhoneIsRegisteredWithTheChosenPassword() throws Exception {
        ESTActivity activity = ProgramStart.launch();
        ProgramStart.waitFor(activity, CabinetFragment.class);
        activity.findViewById(R.id.sideMenuTopArea).performClick();
        registerNewPhone(activity);
        assertTrue(ESTApp.instance.authClient.isLoggedIn());
        // The service must have seen exactly one registration request for the unknown phone.
        assertEquals(1, standIns.rest.requests("/api/auth/users/registration"));
    }

    @Test
    public void theNextStartAsksForThePinSetAfterSignIn() throws Exception {
        ESTActivity activity = ProgramStart.launch();
        ProgramStart.signIn(activity); // sets the PIN 1234
        // The first saved profile keeps the PIN as its confirmation code.
        assertEquals("1234", ESTApp.instance.authClient.getProfiles().get(0).getConfirmationCode());

        activity = ProgramStart.launch();
        View screen = ProgramStart.waitFor(activity, PinCodePagerFragment.class);
        // Lets the pager run for a second before any key is typed.
        ProgramStart.run(1000);
        // 1243 swaps the last two digits of the saved PIN; the refusal must keep the pager open.
        ProgramStart.typeKeys(screen, "1243");
        ProgramStart.await("wrong PIN not refused", () -> "Неверный PIN".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("PinCodePagerFragment", ProgramStart.screen(activity));
        // After a further 1.5 s, the correct PIN opens CountrySelectFragment with the session
        // logged in.
        ProgramStart.run(1500);
        ProgramStart.typeKeys(screen, "1234");
        ProgramStart.waitFor(activity, CountrySelectFragment.class);
        assertTrue(ESTApp.instance.authClient.isLoggedIn());
    }

    @Test
    public void withTwoSavedProfilesOneIsPickedOnThePagerAndSignsInWithItsPassword() throws Exception {
        ESTActivity activity = ProgramStart.launch();
        ProgramStart.signIn(activity);
        activity = ProgramStart.launch();
        View screen = ProgramStart.waitFor(activity, PinCodePagerFragment.class);
        // frameNotMe shows the profile grid: with one saved profile it has two cells, and cell 1
        // is the add cell.
        screen.findViewById(R.id.frameNotMe).performClick();
        GridView profiles = screen.findViewById(R.id.gvAdditionalServices);
        ProgramStart.await("no add cell", () -> profiles.getChildCount() == 2);
        profiles.performItemClick(profiles.getChildAt(1), 1, 1);
        registerNewPhone(activity);
        // Gives up to 35 one-second steps for a second profile to be saved, stopping as soon as it
        // is.
        for (int i = 0; i < 35 && ESTApp.instance.authClient.getProfiles().size() < 2; i++) {
            ProgramStart.run(1000); // the session's refresh, every 30 s, keeps the new account as a profile
        }

        activity = ProgramStart.launch();
        screen = ProgramStart.waitFor(activity, PinCodePagerFragment.class);
        screen.findViewById(R.id.frameNotMe).performClick();
        GridView both = screen.findViewById(R.id.gvAdditionalServices);
        // Now there are three cells; cell 1 is expected to be profiles.get(1), the registered
        // account, which the final userId check confirms.
        ProgramStart.await("two profiles not listed", () -> both.getChildCount() == 3);
        UserProfile registered = ESTApp.instance.authClient.getProfiles().get(1);
        both.performItemClick(both.getChildAt(1), 1, 1);
        ProgramStart.run(1000);
        ((EditText) screen.findViewById(R.id.etPass)).setText("newpass");
        screen.findViewById(R.id.registrationButton).performClick();
        ProgramStart.waitFor(activity, CountrySelectFragment.class);
        assertEquals(registered.getUserId(), ESTApp.instance.authClient.getProfile().getUserId());
    }

    @Test
    public void thePinIsChangedFromTheSettingsProfilesTab() throws Exception {
        ESTActivity activity = ProgramStart.launch();
        ProgramStart.signIn(activity); // sets the PIN 1234
        ListView menu = activity.findViewById(R.id.left_drawer);
        // The third drawer item opens settings; the rows of the profiles tab may appear later,
        // hence the await.
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        View screen = ProgramStart.waitFor(activity, SettingsPagerFragment.class);
        screen.findViewById(R.id.tabTitleFrameL3).performClick();
        ProgramStart.await("no profile row", () -> screen.findViewById(R.id.llSetOrChangePin) != null);
        screen.findViewById(R.id.llSetOrChangePin).performClick();
        // a fifth key, pressed before the screen moves on, is ignored
        ProgramStart.typeKeys(ProgramStart.waitFor(activity, SetPincodeFragment.class), "56789");
        ProgramStart.waitFor(activity, SettingsPagerFragment.class);
        // Only the first four keys count, so typing 56789 yields the PIN 5678.
        assertEquals("5678", ESTApp.instance.authClient.getProfiles().get(0).getConfirmationCode());
    }

    /**
     * Indexed by digit value, so numpad[d] is the button for digit d.
     */
    private static final int[] numpad = {R.id.numpad_num0, R.id.numpad_num1, R.id.numpad_num2, R.id.numpad_num3,
            R.id.numpad_num4, R.id.numpad_num5, R.id.numpad_num6, R.id.numpad_num7, R.id.numpad_num8, R.id.numpad_num9};

    /** Types the digits on the legacy screens' numpad (numpad_num0 to numpad_num9). */
    private static void typePin(View screen, String digits) {
        for (char digit : digits.toCharArray()) {
            // digit - '0' maps '0' to '9' onto 0 to 9; any other character falls outside the array
            // and throws.
            screen.findViewById(numpad[digit - '0']).performClick();
        }
    }

    /** On the sign-in screen: registers the unknown phone 999 000 00 03 with the password "newpass". */
    private static void registerNewPhone(ESTActivity activity) throws Exception {
        // Expects the caller to have opened the e-mail login, either through sideMenuTopArea or
        // through the pager's add cell.
        View screen = ProgramStart.waitFor(activity, EmailLoginFragment.class);
        ProgramStart.typeKeys(screen, "9990000003");
        // A phone the service doesn't know leads to the password screen for a new account, and a
        // successful registration returns to the cabinet.
        screen.findViewById(R.id.registrationButtonPhone).performClick();
        screen = ProgramStart.waitFor(activity, RegistrationPasswordFragment.class);
        ((EditText) screen.findViewById(R.id.etPass)).setText("newpass");
        screen.findViewById(R.id.registrationButton).performClick();
        ProgramStart.waitFor(activity, CabinetFragment.class);
    }
}
