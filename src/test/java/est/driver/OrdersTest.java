/*
 * Drives three order flows through the UI against the started servers. First, a pushed order is
 * taken from the cabinet, led through both work steps to the taxometer, given an area and closed
 * from the receipt. Second, a pre-order is taken and later confirmed into the current order.
 * Third, an offered order is refused on the way. Each test launches, signs in to dispatch, pushes
 * a line and follows the screens by waiting for each fragment, then checks the order queue and the
 * JSON the server received.
 */
package est.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.driver.frag.AreaListFragment;
import app.driver.frag.CabinetFragment;
import app.driver.frag.CheckFragment;
import app.driver.frag.FTaxometr;
import app.driver.frag.OrderSliderFragment;
import app.driver.frag.ViewOrderFragment;
import app.driver.frag.WorkOrderStep1Fragment;
import app.driver.frag.WorkOrderStep2Fragment;
import est.driver.plus.R;
import est.driver.user.Driver;

/** A pushed order is browsed from the cabinet, taken, driven to, waited for, driven and closed. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    @Test
    public void orderTakenDrivenAndClosed() throws Exception {
        ProgramStart.StandIns standIns = ProgramStart.startStandIns();
        Driver user = ESTApp.instance.user;
        try {
            ESTActivity activity = ProgramStart.launch();
            // Waiting for the first cabinet makes sure the start is done before dispatch sign-in;
            // the cabinet is looked up again afterwards.
            ProgramStart.waitFor(activity, CabinetFragment.class); // the start done
            ProgramStart.signInToDispatch();
            View cabinet = ProgramStart.waitFor(activity, CabinetFragment.class);
            standIns.server.push("order 701");
            TextView count = cabinet.findViewById(R.id.cabinet_txtcurnum);
            ProgramStart.await("no order counted", () -> "1/1".equals(count.getText().toString()));

            cabinet.findViewById(R.id.cabinet_current_orders).performClick();
            View slider = ProgramStart.waitFor(activity, OrderSliderFragment.class);
            ListView list = slider.findViewById(R.id.dlvList);
            ProgramStart.await("no order listed", () -> list.getAdapter().getCount() == 2); // and an empty last row
            // performItemClick takes a row view, so row 0, the order, is built from the adapter.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            View card = ProgramStart.waitFor(activity, ViewOrderFragment.class);
            assertEquals("Station square 2", ((TextView) card.findViewById(R.id.tvAdrTo)).getText().toString());
            assertEquals(View.GONE, card.findViewById(R.id.vo_flCancelButton).getVisibility());

            card.findViewById(R.id.vo_flRightButton).performClick();
            View step1 = ProgramStart.waitFor(activity, WorkOrderStep1Fragment.class);
            // Taking the order sets status code 2; step two's right button then moves it to 8 when
            // the taxometer opens.
            assertEquals(2, (int) user.orderQueue.current.getStatusCode());
            step1.findViewById(R.id.flRightButton).performClick();
            View step2 = ProgramStart.waitFor(activity, WorkOrderStep2Fragment.class);
            step2.findViewById(R.id.flRightButton).performClick();
            ProgramStart.waitFor(activity, FTaxometr.class);
            assertEquals(8, (int) user.orderQueue.current.getStatusCode());

            // on the trip the driver picks the area for the next order from the cabinet
            ListView menu = activity.findViewById(R.id.left_drawer);
            // Drawer row 0 goes back to the cabinet while the trip goes on; its driver status
            // button opens the area list.
            menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
            ProgramStart.waitFor(activity, CabinetFragment.class).findViewById(R.id.cabinet_driver_status).performClick();
            ListView areas = ProgramStart.waitFor(activity, AreaListFragment.class).findViewById(R.id.dlvList);
            areas.performItemClick(areas.getAdapter().getView(0, null, areas), 0, 0);
            View onTrip = ProgramStart.waitFor(activity, CabinetFragment.class);
            // The area pick is seen through driverState's start time reaching 3, after which the
            // cabinet names the area.
            ProgramStart.await("area not set", () -> user.driverState.getStartTime() == 3);
            assertEquals("City", ((TextView) onTrip.findViewById(R.id.cabinet_tvparking)).getText().toString());
            // With a trip running, the current orders button leads back to the taxometer.
            onTrip.findViewById(R.id.cabinet_current_orders).performClick();
            View meter = ProgramStart.waitFor(activity, FTaxometr.class);

            meter.findViewById(R.id.flCheck).performClick();
            View receipt = ProgramStart.waitFor(activity, CheckFragment.class); // an order with dct
            // The receipt's right button closes the order and returns to the cabinet with no
            // current order.
            receipt.findViewById(R.id.flRightButton).performClick();
            ProgramStart.waitFor(activity, CabinetFragment.class);
            assertNull(user.orderQueue.current);
            JSONObject close = null;
            // Every message sent is scanned and the last close-order kept; if there is none, close
            // stays null and getString throws NullPointerException.
            for (JSONObject c : standIns.server.received) {
                if (c.has("close-order")) {
                    close = c.getJSONObject("close-order");
                }
            }
            assertEquals("701", close.getString("s-oid"));
            assertEquals(100, close.getInt("sum")); // the tariff's minimal fare, not rounded to a step
        } finally {
            ESTApp.instance.organizationController.reset();
            standIns.run();
        }
    }

    @Test
    public void preorderTakenThenConfirmedBecomesCurrent() throws Exception {
        ProgramStart.StandIns standIns = ProgramStart.startStandIns();
        Driver user = ESTApp.instance.user;
        try {
            ESTActivity activity = ProgramStart.launch();
            ProgramStart.waitFor(activity, CabinetFragment.class); // the start done
            ProgramStart.signInToDispatch();
            View cabinet = ProgramStart.waitFor(activity, CabinetFragment.class);
            standIns.server.push("preorder 401");
            TextView count = cabinet.findViewById(R.id.cabinet_tvPreOrdNum);
            ProgramStart.await("no pre-order counted", () -> "1".equals(count.getText().toString()));

            cabinet.findViewById(R.id.cabinet_preorder).performClick();
            ProgramStart.waitFor(activity, OrderSliderFragment.class);
            // The slider has several lists; the pre-order is in the one holding more than its
            // empty row.
            ListView list = listWithOrders(activity.currentFragment.getView());
            View row = list.getAdapter().getView(0, null, list);
            String minutes = ((TextView) row.findViewById(R.id.tvTimeTo)).getText().toString();
            // It is 29 or 30 depending on whether a minute boundary passed between the push and
            // drawing the row.
            assertTrue(minutes, minutes.equals("29") || minutes.equals("30")); // the pick-up is half an hour on
            assertEquals(View.GONE, row.findViewById(R.id.tvTimeH).getVisibility());
            // The row's clock becomes minutes of the day, hours times 60 plus minutes, so 14:05
            // gives 845.
            int clock = Integer.parseInt(((TextView) row.findViewById(R.id.tvTimeToH)).getText().toString()) * 60
                    + Integer.parseInt(((TextView) row.findViewById(R.id.tvTimeToM)).getText().toString());
            int due = java.time.LocalTime.now().plusMinutes(30).toSecondOfDay() / 60;
            // The difference is wrapped into -720..719 so that times on either side of midnight
            // compare: clock 0 against due 1439 gives (0 - 1439 + 2160) % 1440 - 720 = 1, within a
            // minute. The extra 1440 keeps the % operand non-negative.
            assertTrue(clock + " for " + due, Math.abs((clock - due + 1440 + 720) % 1440 - 720) <= 1);
            list.performItemClick(row, 0, 0);
            View card = ProgramStart.waitFor(activity, ViewOrderFragment.class);
            card.findViewById(R.id.vo_flRightButton).performClick();
            // Taking a pre-order does not make it current; it appears as the one entry of
            // getOrders(3).
            ProgramStart.await("not the driver's", () -> user.orderQueue.getOrders(3).size() == 1);

            // half an hour before the trip the app asks to confirm it
            TextView look = activity.findViewById(R.id.tvMButton1);
            // The app's prompt appears, and its first button opens the order card.
            ProgramStart.await("no confirmation asked", look::isShown);
            look.performClick();
            card = ProgramStart.waitFor(activity, ViewOrderFragment.class);
            // The right button reads confirm here; pressing it makes the pre-order current with
            // status 2, like a taken order.
            assertEquals(activity.getString(R.string.confirm), ((TextView) card.findViewById(R.id.vo_tvRightButton)).getText().toString());
            card.findViewById(R.id.vo_flRightButton).performClick();
            ProgramStart.await("not current", () -> user.orderQueue.current != null);
            assertEquals("401", user.orderQueue.current.getServiceId());
            assertEquals(2, (int) user.orderQueue.current.getStatusCode());
        } finally {
            ESTApp.instance.organizationController.reset();
            standIns.run();
        }
    }

    @Test
    public void takenOrderRefusedOnTheWay() throws Exception {
        ProgramStart.StandIns standIns = ProgramStart.startStandIns();
        Driver user = ESTApp.instance.user;
        try {
            ESTActivity activity = ProgramStart.launch();
            ProgramStart.waitFor(activity, CabinetFragment.class); // the start done
            ProgramStart.signInToDispatch();
            standIns.server.push("offer 501");
            View offer = activity.findViewById(R.id.flOOPlace);
            ProgramStart.await("no offer", () -> offer.findViewById(R.id.flOORightButton) != null && offer.findViewById(R.id.flOORightButton).isShown());
            offer.findViewById(R.id.flOORightButton).performClick();
            View step1 = ProgramStart.waitFor(activity, WorkOrderStep1Fragment.class);
            // A GONE disabled button means the active left button, refuse, can be used.
            assertEquals(View.GONE, step1.findViewById(R.id.flDisabledButton).getVisibility()); // the server lets the driver refuse

            step1.findViewById(R.id.flLeftButton).performClick();
            TextView yes = activity.findViewById(R.id.tvMButton2);
            ProgramStart.await("no question", yes::isShown);
            // Yes confirms the refusal, and the app goes back to the cabinet.
            yes.performClick();
            ProgramStart.waitFor(activity, CabinetFragment.class);
            assertNull(user.orderQueue.current);
            // The refused order returns as the one entry of getOrders(1); the server got
            // unset-driver, and the connection state drops to 0.
            assertEquals(1, user.orderQueue.getOrders(1).size()); // free again, for others
            assertTrue(standIns.server.received.toString().contains("\"unset-driver\""));
            assertEquals(0, user.driverState.getConnectionState());
        } finally {
            ESTApp.instance.organizationController.reset();
            standIns.run();
        }
    }

    /** The slider page's list that holds an order (besides its empty last row). */
    private static ListView listWithOrders(View view) {
        // Depth first: a ListView with more than one row is returned at once, while one with fewer
        // is still searched inside as a ViewGroup; the first match in child order wins, and null
        // means none.
        if (view instanceof ListView && ((ListView) view).getAdapter().getCount() > 1) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listWithOrders(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
