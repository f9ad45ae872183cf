package app.driver.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.driver.common.CallController;
import app.driver.common.ServerLogin;
import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.ProgramStart;
import est.driver.plus.R;
import est.driver.user.Driver;

/** The working-day job: signed in, the driver opens the status screen from the cabinet and picks dinner. */
@RunWith(RobolectricTestRunner.class)
public class StatusSelectFragmentTest {

    private static void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            ProgramStart.run(100);
        }
        assertTrue(what, condition.call());
    }

    private static boolean showing(ESTActivity activity, Class<?> screen) {
        return screen.isInstance(activity.getCurrentFragment()) && activity.getCurrentFragment().getView() != null;
    }

    @Test
    public void dinnerPickedOnTheStatusScreenReachesTheServerAndTheCabinet() throws Exception {
        Runnable standIns = ProgramStart.startStandIns();
        try {
            ESTActivity activity = ProgramStart.launch();
            await("no cabinet", () -> showing(activity, CabinetFragment.class));
            // the sign-in as StartFragment and PinEntryFragment join it (see DriverConnectionTest)
            Driver user = ESTApp.instance.user;
            new ServerLogin(user).start(new Handler(Looper.getMainLooper()));
            await("no profiles", () -> !user.credentials.copyProfiles().isEmpty());
            user.reset();
            user.credentials.setActiveProfile(user.credentials.copyProfiles().values().iterator().next(),
                    new CallController.CallEntry("101", 1), "1234");
            ESTApp.instance.stopOrganizationController();
            await("no session", () -> user.stateJ.getConnectionState() == 0 && showing(activity, CabinetFragment.class));

            activity.getCurrentFragment().getView().findViewById(R.id.cabinet_driver_status).performClick();
            await("no status screen", () -> showing(activity, StatusSelectFragment.class));
            activity.getCurrentFragment().getView().findViewById(R.id.status_select_dinner).performClick();
            await("no answer", () -> showing(activity, CabinetFragment.class));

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
