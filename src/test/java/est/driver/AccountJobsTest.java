/*
 * Each test launches a fresh ESTActivity and drives its screens with clicks, typed keys and
 * ProgramStart's waits. It then checks the servers' records through standIns.rest and the app's
 * state through ESTApp.instance. The servers are started before every test and stopped after it,
 * so each test sees the same starting data plus whatever it adds itself. It adds people or holds
 * before signing in, because the sign-in already depends on them. Three helpers repeat shared
 * routes: openPhoneAdd reaches the phone screen, typeRefCode fills the six code boxes, and
 * settingsTab opens one settings page.
 */
package est.driver;

import android.Manifest;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.driver.frag.CabinetFragment;
import app.driver.frag.CitySelectFragment;
import app.driver.frag.CountrySelectFragment;
import app.driver.frag.EmailLoginFragment;
import app.driver.frag.EnterRefCodeFragment;
import app.driver.frag.LoginPasswordFragment;
import app.driver.frag.LogoutFragment;
import app.driver.frag.OrganizationSelectFragment;
import app.driver.frag.ProfilesFragment;
import app.driver.frag.RecoveryBySmsChangeFragment;
import app.driver.frag.RecoveryBySmsFragment;
import app.driver.frag.RecoverySmsCodeFragment;
import app.driver.frag.SetPincodeFragment;
import app.driver.frag.SettingsPagerFragment;
import app.driver.frag.SystemSettingsFragment;
import app.driver.frag.LetterSentFragment;
import app.driver.frag.AddEmailFragment;
import app.driver.frag.PhoneAddFragment;
import app.driver.frag.PhoneConfirmFragment;
import app.driver.frag.WaitingForCallFragment;
import est.driver.plus.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs from the program's start, each driven through the screens against the
 * stand-ins: a phone confirmed by SMS code or by call, an e-mail, password recovery by SMS,
 * country and city, organizations and the ref code, saved profiles and log-out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private ProgramStart.StandIns standIns;

    @Before
    public void startStandIns() throws Exception {
        standIns = ProgramStart.startStandIns();
    }

    @After
    public void stopStandIns() {
        // The reload is cancelled before standIns.run() stops the servers.
        ESTApp.instance.authClient.cancelRefresh(); // the session's periodic reload outlives the test
        standIns.run();
    }

    /** A person with no phone, signed in by e-mail; the drawer's top area opens the phone screen. */
    private View openPhoneAdd(ESTActivity activity) throws Exception {
        // The person is added before signInAs, because the sign-in needs the account to exist. The
        // ten digits typed here end up with the country prefix 7: codeSentTo("+79995551234"),
        // "79995551234" in the record, and "7 999 555 12 34" on the card.
        standIns.rest.addPerson("anna@example.com", "secret2");
        ProgramStart.signInAs(activity, "anna@example.com", "secret2");
        ProgramStart.waitFor(activity, CabinetFragment.class);
        activity.findViewById(R.id.sideMenuTopArea).performClick();
        View screen = ProgramStart.waitFor(activity, PhoneAddFragment.class);
        ProgramStart.typeKeys(screen, "9995551234");
        return screen;
    }

    @Test
    public void aPhoneAddedIsConfirmedBySmsCodeAfterAWrongOne() throws Exception {
        ESTActivity activity = ProgramStart.launch();
        openPhoneAdd(activity).findViewById(R.id.confirmBySMSButton).performClick();
        View screen = ProgramStart.waitFor(activity, PhoneConfirmFragment.class);
        String code = standIns.rest.codeSentTo("+79995551234");
        // The wrong code always differs from the sent one in its first digit. A code starting "0",
        // such as 0427, gets "1111", and any other code gets "0000".
        String wrong = code.startsWith("0") ? "1111" : "0000";
        ProgramStart.typeKeys(screen, "5"); // the phone field has the keys first, not a hidden code box
        assertEquals("", ((EditText) screen.findViewById(R.id.etConfirmationCode1)).getText().toString());
        // The code boxes take the keys only after flKeySMS is clicked. The await waits for
        // llConfirmPhone to show.
        screen.findViewById(R.id.flKeySMS).performClick(); // to the code
        ProgramStart.await("no code boxes", () -> screen.findViewById(R.id.llConfirmPhone).isShown());

        ProgramStart.typeKeys(screen, wrong);
        // After the wrong code, the error toast must carry error 48. The 1500 ms run then lets the
        // boxes clear before the right code is typed.
        ProgramStart.await("no wrong-code error", () -> "Wrong code. Код ошибки 48".equals(ShadowToast.getTextOfLatestToast()));
        ProgramStart.run(1500);
        assertEquals("", ((EditText) screen.findViewById(R.id.etConfirmationCode1)).getText().toString());
        ProgramStart.typeKeys(screen, code);
        ProgramStart.waitFor(activity, CabinetFragment.class);
        // The new phone must be stored verified with country id 643, and only once in the phones
        // array.
        assertTrue(standIns.rest.person(2).toString(), standIns.rest.person(2).toString().contains(
                "{\"phone_number\":\"79995551234\",\"country_id\":643,\"is_verified\":true"));
        assertEquals(1, standIns.rest.person(2).getAsJsonArray("phones").size());
        // The await checks for null first because the card's phone field may not exist yet when
        // the card opens.
        View card = ProgramStart.openDriverCard(activity);
        ProgramStart.await("no phone on the card", () -> card.findViewById(R.id.tvPhoneNumber) != null
                && "7 999 555 12 34".equals(((TextView) card.findViewById(R.id.tvPhoneNumber)).getText().toString()));
    }

    @Test
    public void aPhoneAddedIsConfirmedWhenTheCallIsAnswered() throws Exception {
        ESTActivity activity = ProgramStart.launch();
        // CALL_PHONE is granted before the confirm-by-call click, so the app goes on to the
        // waiting screen.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE); // as the user allows it
        openPhoneAdd(activity).findViewById(R.id.confirmByPhoneButton).performClick();
        ProgramStart.waitFor(activity, WaitingForCallFragment.class);
        // Once the server reports the call as answered, the app leaves WaitingForCallFragment for
        // the cabinet with no click at all.
        standIns.rest.answerCalls();
        ProgramStart.waitFor(activity, CabinetFragment.class);
        assertTrue(standIns.rest.person(2).toString(), standIns.rest.person(2).toString().contains(
                "{\"phone_number\":\"79995551234\",\"country_id\":643,\"is_verified\":true"));
    }

    @Test
    public void anEmailIsAddedOnlyWhenValidAndTheLetterScreenLeavesNoTimerBehind() throws Exception {
        // The server holds the number with its 7, but the sign-in below types it without the 7, as
        // the keypad takes it.
        standIns.rest.addPerson("79990000003", "secret3"); // a person with a phone and no e-mail yet
        ESTActivity activity = ProgramStart.launch();
        ProgramStart.signInAs(activity, "9990000003", "secret3");
        // A new profile asks for a four-digit PIN and then a country. From there the drawer's top
        // area opens the e-mail screen, because this person has no e-mail.
        ProgramStart.typeKeys(ProgramStart.waitFor(activity, SetPincodeFragment.class), "1234");
        ProgramStart.waitFor(activity, CountrySelectFragment.class);
        activity.findViewById(R.id.sideMenuTopArea).performClick();
        View screen = ProgramStart.waitFor(activity, AddEmailFragment.class);
        View register = screen.findViewById(R.id.registrationButton);
        assertTrue("register shown for an empty address", register.getVisibility() != View.VISIBLE);

        ((EditText) screen.findViewById(R.id.etMail)).setText("petr@example.com");
        assertEquals(View.VISIBLE, register.getVisibility());
        register.performClick();
        ProgramStart.waitFor(activity, LetterSentFragment.class);
        // The added address is stored as default and unverified until the letter is answered.
        assertTrue(standIns.rest.person(2).toString(), standIns.rest.person(2).toString().contains(
                "{\"email\":\"petr@example.com\",\"is_default\":true,\"is_verified\":false}"));

        // The letter screen is left through the drawer. After a 500 ms settle, the current
        // fragment is recorded. Seven more seconds must pass with no switch, so the letter screen
        // cannot be driving navigation once the driver has left it.
        activity.findViewById(R.id.sideMenuTopArea).performClick();
        ProgramStart.run(500);
        Object movedOnTo = activity.currentFragment;
        ProgramStart.run(7000);
        assertSame(movedOnTo, activity.currentFragment);
    }

    @Test
    public void aPasswordIsRecoveredBySmsAfterAWrongCode() throws Exception {
        ESTActivity activity = ProgramStart.launch();
        // With no sign-in, launch lands on the cabinet, and the drawer's top area leads to the
        // sign-in screen.
        ProgramStart.waitFor(activity, CabinetFragment.class);
        activity.findViewById(R.id.sideMenuTopArea).performClick();
        View screen = ProgramStart.waitFor(activity, EmailLoginFragment.class);
        ProgramStart.typeKeys(screen, "9990000001");
        screen.findViewById(R.id.registrationButtonPhone).performClick();
        ProgramStart.waitFor(activity, LoginPasswordFragment.class).findViewById(R.id.frameForgotPass).performClick();
        // This button starts recovery by SMS for the number typed above. The code is then read
        // from the server under "driver".
        ProgramStart.waitFor(activity, RecoveryBySmsFragment.class).findViewById(R.id.mockButton).performClick();
        screen = ProgramStart.waitFor(activity, RecoverySmsCodeFragment.class);
        String code = standIns.rest.codeSentTo("driver");
        ProgramStart.typeKeys(screen, code.startsWith("0") ? "1111" : "0000");
        ProgramStart.await("no wrong-code error", () -> "Wrong code. Код ошибки 48".equals(ShadowToast.getTextOfLatestToast()));
        // The 1500 ms run lets the wrong-code error clear the boxes before the right code is
        // typed.
        ProgramStart.run(1500);

        ProgramStart.typeKeys(screen, code);
        screen = ProgramStart.waitFor(activity, RecoveryBySmsChangeFragment.class);
        ((EditText) screen.findViewById(R.id.etPass)).setText("secret3");
        screen.findViewById(R.id.registrationButton).performClick();
        ProgramStart.waitFor(activity, SetPincodeFragment.class); // signed in: the new profile's PIN comes next
        assertTrue(ESTApp.instance.authClient.isLoggedIn());
    }

    @Test
    public void aCountryAndCityAreKeptAndTheOneOrganizationJoined() throws Exception {
        ESTActivity activity = ProgramStart.launch();
        // After sign-in the country list is current, so its first row is clicked straight from
        // currentFragment. The city list follows.
        ProgramStart.signIn(activity);
        ((ListView) activity.currentFragment.getView().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        ((ListView) ProgramStart.waitFor(activity, CitySelectFragment.class).findViewById(R.id.listView)).performItemClick(null, 0, 0);
        ProgramStart.waitFor(activity, CabinetFragment.class);
        // With one organization offered, choosing a city joins it by itself: id 10, with the
        // controller connected. The await covers the asynchronous join.
        assertEquals("Moscow", ESTApp.instance.authClient.getCity().getCityName());
        ProgramStart.await("no organization joined", () -> ESTApp.instance.user.organization != null
                && ESTApp.instance.user.organization.getId() == 10 && ESTApp.instance.organizationController.isConnected());
    }

    @Test
    public void theCityIsKeptAndAnOrganizationChosenFromTheListAfterAWrongRefCode() throws Exception {
        // Set before launch, so after the city the organization list is shown with two
        // organizations instead of a join by itself.
        standIns.rest.holdSecondOrganization();
        ESTActivity activity = ProgramStart.launch();
        ProgramStart.signIn(activity);
        ListView countries = activity.currentFragment.getView().findViewById(R.id.listView);
        countries.performItemClick(null, 0, 0);
        ListView cities = ProgramStart.waitFor(activity, CitySelectFragment.class).findViewById(R.id.listView);
        cities.performItemClick(null, 0, 0);
        ListView organizations = ProgramStart.waitFor(activity, OrganizationSelectFragment.class).findViewById(R.id.listView);
        assertEquals("Moscow", ESTApp.instance.authClient.getCity().getCityName());
        // Row 2 comes after the two organizations and opens the ref code screen.
        organizations.performItemClick(null, 2, 2); // the row after the two organizations

        View screen = ProgramStart.waitFor(activity, EnterRefCodeFragment.class);
        // An unknown code must keep the same screen (assertSame on its view), show the refusal
        // toast and clear the first box.
        typeRefCode(screen, "XYZ999");
        ProgramStart.await("no refusal shown", () -> "Промокод недействителен".equals(ShadowToast.getTextOfLatestToast()));
        assertSame(screen, activity.currentFragment.getView());
        assertEquals("", ((EditText) screen.findViewById(R.id.etPromoCodeText1)).getText().toString());
        // A valid code returns to the organization list with the success toast. Row 1 there joins
        // organization 11.
        typeRefCode(screen, "ABC123");
        organizations = ProgramStart.waitFor(activity, OrganizationSelectFragment.class).findViewById(R.id.listView);
        assertEquals("Промокод успешно применен", ShadowToast.getTextOfLatestToast());

        organizations.performItemClick(null, 1, 1);
        ProgramStart.waitFor(activity, CabinetFragment.class);
        assertEquals(11, ESTApp.instance.user.organization.getId());
    }

    /**
     * Each of the six boxes gets one character, code.substring(i, i + 1). "ABC123" gives A, B, C,
     * 1, 2, 3. A code shorter than six characters throws.
     */
    private static void typeRefCode(View screen, String code) {
        int[] boxes = {R.id.etPromoCodeText1, R.id.etPromoCodeText2, R.id.etPromoCodeText3,
                R.id.etPromoCodeText4, R.id.etPromoCodeText5, R.id.etPromoCodeText6};
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) screen.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
    }

    /** The settings pager's tab, as the drawer's settings row and the tab's title open it. */
    private static View settingsTab(ESTActivity activity, int tab, Class<?> page) throws Exception {
        // Drawer row 2 opens the settings pager. tab indexes the four title frames from 0 to 3,
        // and any other value throws. The page is looked up among the pager's child fragments, and
        // an AssertionError names the page class if none matches.
        ListView rows = activity.findViewById(R.id.left_drawer);
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        View pager = ProgramStart.waitFor(activity, SettingsPagerFragment.class);
        pager.findViewById(new int[] {R.id.tabTitleFrameL0, R.id.tabTitleFrameL1, R.id.tabTitleFrameL2, R.id.tabTitleFrameL3}[tab]).performClick();
        ProgramStart.run(500);
        for (Fragment f : activity.currentFragment.getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    @Test
    public void deletingTheActiveProfileRemovesItAndHidesTheProgress() throws Exception {
        ESTActivity activity = ProgramStart.launch();
        ProgramStart.signIn(activity);
        ListView profiles = settingsTab(activity, 3, ProfilesFragment.class).findViewById(R.id.listView);
        // Row 0 is the only profile after signIn. Deleting it must empty the profiles and, 200 ms
        // later, leave the progress overlay GONE.
        profiles.getAdapter().getView(0, null, profiles).findViewById(R.id.llDelete).performClick();
        ProgramStart.await("profile kept", () -> ESTApp.instance.authClient.getProfiles().isEmpty());
        ProgramStart.run(200);
        assertEquals(View.GONE, activity.findViewById(R.id.flProgress).getVisibility());
    }

    @Test
    public void aSecondProfileIsAddedWithoutTheFirstsPhoneAndLogOutKeepsTheProfilesAndLogsOffTheServer() throws Exception {
        standIns.rest.addPerson("anna@example.com", "secret2");
        ESTActivity activity = ProgramStart.launch();
        ProgramStart.signIn(activity);
        ListView profiles = settingsTab(activity, 3, ProfilesFragment.class).findViewById(R.id.listView);
        // With one saved profile, row 1 is the add row.
        profiles.performItemClick(null, 1, 1); // the add row after the one profile
        View screen = ProgramStart.waitFor(activity, EmailLoginFragment.class);
        // frameChangeMode switches the sign-in screen from phone to e-mail, so etMail is the field
        // used.
        screen.findViewById(R.id.frameChangeMode).performClick();
        ((EditText) screen.findViewById(R.id.etMail)).setText("anna@example.com");
        screen.findViewById(R.id.registrationButton).performClick();
        screen = ProgramStart.waitFor(activity, LoginPasswordFragment.class);
        ((EditText) screen.findViewById(R.id.etPass)).setText("secret2");
        screen.findViewById(R.id.registrationButton).performClick();
        ProgramStart.waitFor(activity, CabinetFragment.class);
        // The log-out check below looks for a logoff at standIns.server, and this call comes
        // before it.
        ProgramStart.signInToDispatch();

        profiles = settingsTab(activity, 3, ProfilesFragment.class).findViewById(R.id.listView);
        // Three rows: the two profiles plus the add row. The second profile's name reads empty.
        assertEquals(3, profiles.getAdapter().getCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            names.add(((TextView) profiles.getAdapter().getView(i, null, profiles).findViewById(R.id.tvUserProfileName)).getText().toString());
        }
        assertEquals(Arrays.asList("Ivan Petrov", ""), names);

        settingsTab(activity, 1, SystemSettingsFragment.class).findViewById(R.id.logoutButton).performClick();
        ProgramStart.waitFor(activity, LogoutFragment.class).findViewById(R.id.logoutButton).performClick();
        // Logging out must send a logoff to the server and end the session, yet both saved
        // profiles stay.
        ProgramStart.await("no logoff at the server", () -> standIns.server.received.stream().anyMatch(c -> c.has("logoff")));
        ProgramStart.await("still signed in", () -> !ESTApp.instance.authClient.isLoggedIn());
        assertEquals(2, ESTApp.instance.authClient.getProfiles().size());
    }
}
