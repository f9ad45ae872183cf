/*
 * Fills the driver card's documents tab and checks that what was saved comes back when each form
 * is reopened. The documents helper opens tab L2, waits for the passport frame and returns the
 * current fragment's view, and every reopen goes through it. The passport save is first refused
 * for having both corps and building, then saved with the corps only. The licence is saved and
 * then reopened to check it.
 */
package est.driver;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.driver.frag.DriverCardPagerFragment;
import app.driver.frag.LicenseFragment;
import app.driver.frag.PassportEditFragment;
import est.driver.plus.R;

/** The driver card's documents tab; a passport (corps and building both refused) and a licence saved and refilled. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    /**
     * Reads the shown text of the TextView with this id inside one screen's view.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Replaces the whole field text in one setText call rather than per keystroke.
     */
    private static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The documents tab of the driver card that shows, after waiting for it. */
    private static View documents(ESTActivity activity) throws Exception {
        // Tab L2 of the driver card is the documents tab; the returned view is the current
        // fragment's, which holds the passport and licence frames.
        ProgramStart.waitFor(activity, DriverCardPagerFragment.class).findViewById(R.id.tabTitleFrameL2).performClick();
        ProgramStart.await("no documents tab", () -> activity.findViewById(R.id.framePassport) != null && activity.findViewById(R.id.framePassport).isShown());
        return activity.currentFragment.getView();
    }

    @Test
    public void passportAndLicenceSavedAndRefilled() throws Exception {
        ProgramStart.StandIns standIns = ProgramStart.startStandIns();
        try {
            ESTActivity activity = ProgramStart.launch();
            ProgramStart.signIn(activity);
            ProgramStart.joinOrganization(activity);
            ProgramStart.openDriverCard(activity);

            documents(activity).findViewById(R.id.framePassport).performClick();
            View passport = ProgramStart.waitFor(activity, PassportEditFragment.class);
            type(passport, R.id.etSeries, "4510");
            type(passport, R.id.etNumber, "123456");
            type(passport, R.id.etAddressCity, "Москва");
            type(passport, R.id.etAddressHouse, "7");
            // Both corps and building are set together to trigger the refusal; clearing the
            // building alone then lets the save through.
            type(passport, R.id.etAddressCorps, "2");
            type(passport, R.id.etAddressBuilding, "3");
            passport.findViewById(R.id.actionbarSaveButton).performClick();
            assertEquals("Необходимо указать либо корпус, либо строение.", ShadowToast.getTextOfLatestToast());
            type(passport, R.id.etAddressBuilding, "");
            passport.findViewById(R.id.actionbarSaveButton).performClick();

            // Reopening through documents also confirms that the accepted save returned to the
            // driver card.
            documents(activity).findViewById(R.id.framePassport).performClick();
            passport = ProgramStart.waitFor(activity, PassportEditFragment.class);
            // refilled from what the stand-in keeps: the corps, sent as the building of type 1
            assertEquals("4510 123456 Москва 7 2/", text(passport, R.id.etSeries) + " " + text(passport, R.id.etNumber) + " "
                    + text(passport, R.id.etAddressCity) + " " + text(passport, R.id.etAddressHouse) + " "
                    + text(passport, R.id.etAddressCorps) + "/" + text(passport, R.id.etAddressBuilding));
            // Back leaves the passport form without pressing save, so the licence is reached from
            // an unchanged documents tab.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

            documents(activity).findViewById(R.id.frameLicense).performClick();
            View licence = ProgramStart.waitFor(activity, LicenseFragment.class);
            // The series mixes digits with Cyrillic letters and must come back exactly as typed.
            type(licence, R.id.etSeries, "77АВ");
            type(licence, R.id.etNumber, "654321");
            licence.findViewById(R.id.actionbarSaveButton).performClick();
            documents(activity).findViewById(R.id.frameLicense).performClick();
            licence = ProgramStart.waitFor(activity, LicenseFragment.class);
            // Series and number are joined into one string so a mismatch shows both refilled
            // values.
            assertEquals("77АВ 654321", text(licence, R.id.etSeries) + " " + text(licence, R.id.etNumber));
        } finally {
            standIns.run();
        }
    }
}
