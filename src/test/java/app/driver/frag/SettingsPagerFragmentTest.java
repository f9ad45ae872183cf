package app.driver.frag;

import static org.junit.Assert.assertEquals;

import android.view.View;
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
 * 1022 and shown from the session the stand-in sends back.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagerFragmentTest {

    @Test
    public void orderFilterTurnedOnIsStoredSentAndShown() throws Exception {
        Runnable standIns = ProgramStart.startStandIns();
        try {
            ESTActivity activity = ProgramStart.launch();
            ProgramStart.waitFor(activity, CabinetFragment.class);
            ProgramStart.openDrawerRow(activity, 2);
            View pager = ProgramStart.waitFor(activity, SettingsPagerFragment.class);
            pager.findViewById(R.id.tabTitleFrameL2).performClick();
            ProgramStart.run(500);

            // off shift, the filter is refused
            pager.findViewById(R.id.flButtonFilter).performClick();
            assertEquals("Для изменения настроек фильтра нужно выйти на смену", ShadowToast.getTextOfLatestToast());

            ProgramStart.signInToDispatch();
            ProgramStart.await("no session", () -> ESTApp.instance.user.stateJ.getConnectionState() == 0);
            pager.findViewById(R.id.flButtonFilter).performClick();
            LinearLayout menu = activity.findViewById(R.id.llMenuList);
            menu.getChildAt(0).performClick(); // "on"
            TextView label = pager.findViewById(R.id.itemValueFilter);
            ProgramStart.await("filter label not on", () -> "Включен".equals(label.getText().toString()));
            assertEquals(1, ESTApp.instance.user.stateJ.getPriority());
            assertEquals(1, ESTApp.instance.profileStore.loadFilter());
        } finally {
            ESTApp.instance.organizationController.reset();
            standIns.run();
        }
    }
}
