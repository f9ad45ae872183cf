package app.driver.frag;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.ProgramStart;
import est.driver.plus.R;
import est.driver.user.Driver;

/** The working-day job: signed in, the driver opens the status screen from the cabinet and picks dinner. */
@RunWith(RobolectricTestRunner.class)
public class StatusSelectFragmentTest {

    private static boolean showing(ESTActivity activity, Class<?> screen) {
        return screen.isInstance(activity.getCurrentFragment()) && activity.getCurrentFragment().getView() != null;
    }

    @Test
    public void dinnerPickedOnTheStatusScreenReachesTheServerAndTheCabinet() throws Exception {
        Runnable standIns = ProgramStart.startStandIns();
        try {
            ESTActivity activity = ProgramStart.launch();
            ProgramStart.await("no cabinet", () -> showing(activity, CabinetFragment.class));
            ProgramStart.signInToDispatch();
            Driver user = ESTApp.instance.user;
            ProgramStart.await("no session", () -> user.stateJ.getConnectionState() == 0 && showing(activity, CabinetFragment.class));

            activity.getCurrentFragment().getView().findViewById(R.id.cabinet_driver_status).performClick();
            ProgramStart.await("no status screen", () -> showing(activity, StatusSelectFragment.class));
            activity.getCurrentFragment().getView().findViewById(R.id.status_select_dinner).performClick();
            ProgramStart.await("no answer", () -> showing(activity, CabinetFragment.class));

            // the status the stand-in set on set-driver-status, sent back in its session-param
            assertEquals(2, user.stateJ.getConnectionState());
            TextView status = activity.getCurrentFragment().getView().findViewById(R.id.cabinet_tvparking);
            assertEquals(activity.getString(R.string.cabinet_godiner), status.getText().toString());
        } finally {
            ESTApp.instance.organizationController.reset();
            standIns.run();
        }
    }
}
