/*
 * Runs a whole shift cycle in one test against the stub dispatch server. The driver, signed in to
 * dispatch, ends the shift from the cabinet's exit screen and begins one again by choosing the
 * second free car at a parking. The driver then takes a pushed offer and tries to end the shift,
 * which must show a refusal toast and send no shift-end message. Each stage starts from the
 * cabinet and waits on the connection state the await messages name: -2 out of shift, 0 begun, 1
 * busy.
 */
package est.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.driver.frag.CabinetFragment;
import app.driver.frag.CarListFragment;
import app.driver.frag.ExitFragment;
import app.driver.frag.StatusSelectFragment;
import app.driver.frag.WorkOrderStep1Fragment;
import est.driver.plus.R;
import est.driver.user.Driver;

/** The driver ends the shift, begins it again on another car at a parking, and can't end it with an order open. */
@RunWith(RobolectricTestRunner.class)
public class ShiftTest {

    @Test
    public void shiftEndedAndBegunOnAnotherCar() throws Exception {
        ProgramStart.StandIns standIns = ProgramStart.startStandIns();
        // Robolectric creates the Application before each test, so the user object exists before
        // the activity is launched.
        Driver user = ESTApp.instance.user;
        try {
            ESTActivity activity = ProgramStart.launch();
            ProgramStart.waitFor(activity, CabinetFragment.class); // the start done
            ProgramStart.signInToDispatch();
            View cabinet = ProgramStart.waitFor(activity, CabinetFragment.class);
            TextView status = cabinet.findViewById(R.id.cabinet_tvparking);

            cabinet.findViewById(R.id.cabinet_exit).performClick();
            ProgramStart.waitFor(activity, ExitFragment.class).findViewById(R.id.exit_smena).performClick();
            cabinet = ProgramStart.waitFor(activity, CabinetFragment.class);
            TextView outOfShift = cabinet.findViewById(R.id.cabinet_tvparking);
            // The status text is polled until it shows the out-of-shift string, after which the
            // state check needs no wait.
            ProgramStart.await("shift not ended", () -> activity.getString(R.string.cabinet_outofshift).equals(outOfShift.getText().toString()));
            assertEquals(-2, user.driverState.getConnectionState());

            cabinet.findViewById(R.id.cabinet_driver_status).performClick();
            ProgramStart.waitFor(activity, StatusSelectFragment.class).findViewById(R.id.status_select_parking).performClick();
            ListView cars = ProgramStart.waitFor(activity, CarListFragment.class).findViewById(R.id.dlvList);
            assertEquals(2, user.orderList.getOrders().size()); // both the organization's cars are free
            // Position 1 is the second car, the one whose plate is checked below.
            cars.performItemClick(cars.getAdapter().getView(1, null, cars), 1, 0);
            cabinet = ProgramStart.waitFor(activity, CabinetFragment.class);
            ProgramStart.await("shift not begun", () -> user.driverState.getConnectionState() == 0);
            assertEquals("B002BB", user.driverState.getStatus().getCarRegnum());
            // The value getStartTime returns is the key that findGroup looks up, and that group's
            // name is what the cabinet shows as the parking.
            long area = user.driverState.getStartTime();
            assertEquals(user.tariffCache.findGroup(area).getName(), ((TextView) cabinet.findViewById(R.id.cabinet_tvparking)).getText().toString());

            // with an order taken the shift can't end, and nothing is sent
            standIns.server.push("offer 901");
            View offer = activity.findViewById(R.id.flOOPlace);
            // The panel's button exists only once the pushed offer is shown, so both its presence
            // and its visibility are polled.
            ProgramStart.await("no offer", () -> offer.findViewById(R.id.flOORightButton) != null && offer.findViewById(R.id.flOORightButton).isShown());
            offer.findViewById(R.id.flOORightButton).performClick();
            ProgramStart.await("not busy", () -> user.driverState.getConnectionState() == 1);
            ProgramStart.waitFor(activity, WorkOrderStep1Fragment.class);
            ListView menu = activity.findViewById(R.id.left_drawer); // the drawer's cabinet
            menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
            ProgramStart.waitFor(activity, CabinetFragment.class).findViewById(R.id.cabinet_exit).performClick();
            // Counts the messages received before the end is requested, so that only those sent
            // after it are checked.
            int sent = standIns.server.received.size();
            ProgramStart.waitFor(activity, ExitFragment.class).findViewById(R.id.exit_smena).performClick();
            ProgramStart.run(500);
            assertEquals("Не удается завершить смену: у вас имеется активный заказ", ShadowToast.getTextOfLatestToast());
            assertFalse(standIns.server.received.subList(sent, standIns.server.received.size()).toString().contains("shift-end"));
        } finally {
            // Runs before StandIns.run ends the program, even when an assertion has failed.
            ESTApp.instance.organizationController.reset();
            standIns.run();
        }
    }
}
