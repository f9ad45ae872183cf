package est.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.driver.frag.CabinetFragment;
import app.driver.frag.CheckFragment;
import app.driver.frag.FTaxometr;
import app.driver.frag.OrderSliderFragment;
import app.driver.frag.ViewOrderFragment;
import app.driver.frag.WorkOrderStep1Fragment;
import app.driver.frag.WorkOrderStep2Fragment;
import est.driver.plus.R;
import est.driver.user.Driver;

/** Job 16: a pushed order is browsed from the cabinet, taken, driven to, waited for, driven and closed. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    @Test
    public void orderTakenDrivenAndClosed() throws Exception {
        ProgramStart.StandIns standIns = ProgramStart.startStandIns();
        Driver user = ESTApp.instance.user;
        try {
            ESTActivity activity = ProgramStart.launch();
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
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            View card = ProgramStart.waitFor(activity, ViewOrderFragment.class);
            assertEquals("Station square 2", ((TextView) card.findViewById(R.id.tvAdrTo)).getText().toString());
            assertEquals(View.GONE, card.findViewById(R.id.vo_flCancelButton).getVisibility());

            card.findViewById(R.id.vo_flRightButton).performClick();
            View step1 = ProgramStart.waitFor(activity, WorkOrderStep1Fragment.class);
            assertEquals(2, (int) user.stateL.current.getStatusCode());
            step1.findViewById(R.id.flRightButton).performClick();
            View step2 = ProgramStart.waitFor(activity, WorkOrderStep2Fragment.class);
            step2.findViewById(R.id.flRightButton).performClick();
            View meter = ProgramStart.waitFor(activity, FTaxometr.class);
            assertEquals(8, (int) user.stateL.current.getStatusCode());

            meter.findViewById(R.id.flCheck).performClick();
            View receipt = ProgramStart.waitFor(activity, CheckFragment.class); // an order with dct
            receipt.findViewById(R.id.flRightButton).performClick();
            ProgramStart.waitFor(activity, CabinetFragment.class);
            assertNull(user.stateL.current);
            JSONObject close = null;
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
}
