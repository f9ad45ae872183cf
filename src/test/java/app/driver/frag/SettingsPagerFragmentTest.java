package app.driver.frag;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.ProgramStart;
import est.driver.plus.R;

/**
 * Settings job: the drawer's settings row opens the pager; on its orders tab the order filter,
 * refused off shift, turned on while signed in to the dispatch stand-in is stored, sent as option
 * 1022 and shown from the session the stand-in sends back. The options menu's language row
 * changes the texts the next screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagerFragmentTest {

    @Test
    public void orderFilterTurnedOnIsStoredSentAndShown() throws Exception {
        // startStandIns hands back the Runnable that stops them, so the finally block can stop
        // them whatever the assertions do.
        Runnable standIns = ProgramStart.startStandIns();
        try {
            ESTActivity activity = ProgramStart.launch();
            ProgramStart.waitFor(activity, CabinetFragment.class);
            ProgramStart.openDrawerRow(activity, 2);
            View pager = ProgramStart.waitFor(activity, SettingsPagerFragment.class);
            // The third tab title opens the orders page; the half-second run lets the pager show
            // it before its views are clicked.
            pager.findViewById(R.id.tabTitleFrameL2).performClick();
            ProgramStart.run(500);

            // off shift, the filter is refused
            pager.findViewById(R.id.flButtonFilter).performClick();
            assertEquals("Для изменения настроек фильтра нужно выйти на смену", ShadowToast.getTextOfLatestToast());

            ProgramStart.signInToDispatch();
            // The filter is only accepted once the session is up, so the test waits for connection
            // state 0 before pressing the button again.
            ProgramStart.await("no session", () -> ESTApp.instance.user.driverState.getConnectionState() == 0);
            pager.findViewById(R.id.flButtonFilter).performClick();
            LinearLayout menu = activity.findViewById(R.id.llMenuList);
            menu.getChildAt(0).performClick(); // "on"
            TextView label = pager.findViewById(R.id.itemValueFilter);
            ProgramStart.await("filter label not on", () -> "Включен".equals(label.getText().toString()));
            assertEquals(1, ESTApp.instance.user.driverState.getPriority());
            assertEquals(1, ESTApp.instance.profileStore.loadFilter());
        } finally {
            ESTApp.instance.organizationController.reset();
            standIns.run();
        }
    }

    @Test
    public void languageChosenInSettingsChangesTheMenuTexts() throws Exception {
        Runnable standIns = ProgramStart.startStandIns();
        try {
            ESTActivity activity = ProgramStart.launch();
            ProgramStart.waitFor(activity, CabinetFragment.class);
            // Each call changes the language and reads back the menu's first row, so three choices
            // check three sets of texts; the third row is read once to check a second text in the
            // same language.
            assertEquals("About", menuAfterChoosing(activity, 2)); // English
            assertEquals("Settings", menuText(activity, 2));
            assertEquals("Sobre o app", menuAfterChoosing(activity, 3)); // Português
            assertEquals("О программе", menuAfterChoosing(activity, 1)); // Русский
        } finally {
            standIns.run();
        }
    }

    /** Options menu, settings, language, the list's row; returns the first row of the menu then. */
    private static String menuAfterChoosing(ESTActivity activity, int row) throws Exception {
        pressMenu(activity);
        LinearLayout menu = activity.findViewById(R.id.llMenuList);
        // Child 4 is row 2 once separators are counted (row r sits at child 2r), the same row that
        // menuText(activity, 2) reads as "Settings".
        menu.getChildAt(4).performClick(); // settings
        menu.getChildAt(menu.getChildCount() - 1).performClick(); // language, the last
        ListView list = ProgramStart.waitFor(activity, LegacyLanguageFragment.class).findViewById(R.id.lvList);
        // performItemClick needs a row view, so one is built from the adapter for the chosen
        // position.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        ProgramStart.waitFor(activity, CabinetFragment.class);
        return menuText(activity, 0);
    }

    /** The text of the options menu's row (rows and separators alternate), the menu opened and closed again. */
    private static String menuText(ESTActivity activity, int row) {
        pressMenu(activity);
        LinearLayout menu = activity.findViewById(R.id.llMenuList);
        // With a separator after each row, row r is child 2r: row 0 is child 0 and row 2 is child
        // 4.
        String text = ((TextView) menu.getChildAt(2 * row).findViewById(R.id.tvMenuText)).getText().toString();
        // Pressing the menu key a second time closes the menu, so the next pressMenu opens it
        // again.
        pressMenu(activity);
        return text;
    }

    private static void pressMenu(ESTActivity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
    }
}
