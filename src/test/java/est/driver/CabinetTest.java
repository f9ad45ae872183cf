package est.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.driver.frag.CabinetFragment;
import app.driver.frag.ExitFragment;
import app.driver.frag.StatusSelectFragment;
import est.driver.plus.R;
import est.driver.user.Driver;

/** The cabinet follows pushed orders, the driver goes to dinner and back, and ends the day. */
@RunWith(RobolectricTestRunner.class)
public class CabinetTest {

    /**
     * Reads the shown text of the widget with this id inside one screen's view; the cast throws
     * ClassCastException if the id is not a TextView.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void countersFollowOrdersAndDinnerReachesTheServer() throws Exception {
        ProgramStart.StandIns standIns = ProgramStart.startStandIns();
        try {
            ESTActivity activity = ProgramStart.launch();
            ProgramStart.waitFor(activity, CabinetFragment.class); // the start done
            ProgramStart.signInToDispatch();
            // Kept once so the later awaits can poll driverState on the same user object while the
            // server replies arrive.
            Driver user = ESTApp.instance.user;
            // Fetched again after sign-in rather than reusing the start-up view, so the counters
            // read belong to the cabinet now on screen.
            View cabinet = ProgramStart.waitFor(activity, CabinetFragment.class);
            standIns.server.push("order 301");
            standIns.server.push("order 302");
            standIns.server.push("preorder 303");
            // Two "order" pushes and one "preorder" push give "2/2" on the current-order counter
            // and "1" on the pre-order counter, so the preorder is counted apart.
            ProgramStart.await("orders not counted", () -> "2/2".equals(text(cabinet, R.id.cabinet_txtcurnum))
                    && "1".equals(text(cabinet, R.id.cabinet_tvPreOrdNum)));

            // Once signed in to dispatch, the status button opens StatusSelectFragment. The same
            // dinner button there is pressed twice, first to start dinner and then to end it.
            cabinet.findViewById(R.id.cabinet_driver_status).performClick();
            ProgramStart.waitFor(activity, StatusSelectFragment.class).findViewById(R.id.status_select_dinner).performClick();
            View atDinner = ProgramStart.waitFor(activity, CabinetFragment.class);
            // the status the stand-in set on set-driver-status, sent back in its session-param
            ProgramStart.await("not at dinner", () -> user.driverState.getConnectionState() == 2);
            // While the state is 2, the parking field shows the cabinet_godiner string in place of
            // a parking name.
            assertEquals(activity.getString(R.string.cabinet_godiner), text(atDinner, R.id.cabinet_tvparking));

            atDinner.findViewById(R.id.cabinet_driver_status).performClick();
            View status = ProgramStart.waitFor(activity, StatusSelectFragment.class);
            // At dinner the status screen relabels the dinner row with status_enddiner, so the
            // next tap on it ends dinner.
            assertEquals(activity.getString(R.string.status_enddiner), text(status, R.id.tvDinner));
            status.findViewById(R.id.status_select_dinner).performClick();
            View back = ProgramStart.waitFor(activity, CabinetFragment.class);
            // State 0 after the second tap; only then is the parking name checked, which must show
            // "Centre" again.
            ProgramStart.await("dinner not ended", () -> user.driverState.getConnectionState() == 0);
            assertEquals("Centre", text(back, R.id.cabinet_tvparking));
        } finally {
            // ESTApp.instance is static and outlives the test, so the organization is reset here
            // to keep it out of the next test.
            ESTApp.instance.organizationController.reset();
            standIns.run();
        }
    }

    @Test
    public void dayEndedFromTheExitScreen() throws Exception {
        ProgramStart.StandIns standIns = ProgramStart.startStandIns();
        try {
            ESTActivity activity = ProgramStart.launch();
            ProgramStart.waitFor(activity, CabinetFragment.class); // the start done
            ProgramStart.signInToDispatch();
            ProgramStart.waitFor(activity, CabinetFragment.class).findViewById(R.id.cabinet_exit).performClick();
            ProgramStart.waitFor(activity, ExitFragment.class).findViewById(R.id.exit_close_smena).performClick();
            // Closing the shift must finish the activity; the server checks follow only after
            // this.
            ProgramStart.await("not finished", activity::isFinishing);
            ProgramStart.await("no logoff", () -> standIns.server.received.toString().contains("\"logoff\""));
            // Checked once the logoff has arrived, so "shift-end" must already have been received
            // by then.
            assertTrue(standIns.server.received.toString().contains("\"shift-end\""));
        } finally {
            // The null check keeps the cleanup from throwing NullPointerException, which would
            // hide the test's own failure if organizationController is unset after the day ends.
            if (ESTApp.instance.organizationController != null) {
                ESTApp.instance.organizationController.reset();
            }
            standIns.run();
        }
    }
}
