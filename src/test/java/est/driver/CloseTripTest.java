/*
 * Closes trips through the taximeter and its receipts, then checks the receipt texts and the
 * close-order message the server received. The first test closes a free ride on a tariff saved
 * before dispatch sign-in, then takes pushed order 701 through CheckFragment and the calculator.
 * The second test takes an "order-plain" push with no dct through CheckFragment2 and the numpad
 * correction screen. Each test finds the last close-order among server.received and compares its
 * order id, sum and distance in metres.
 */
package est.driver;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.driver.frag.CabinetFragment;
import app.driver.frag.CalculatorFragment;
import app.driver.frag.CheckCorrectFragment;
import app.driver.frag.CheckFragment;
import app.driver.frag.CheckFragment2;
import app.driver.frag.FTaxometr;
import app.driver.frag.OrderSliderFragment;
import app.driver.frag.OrderViewFragment;
import app.driver.frag.ViewOrderFragment;
import app.driver.frag.WorkOrderStep1Fragment;
import app.driver.frag.WorkOrderStep2Fragment;
import est.driver.plus.R;
import est.driver.user.TariffManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Closing a trip: the free ride's receipt, an order's receipt with the calculator, close-order. */
@RunWith(RobolectricTestRunner.class)
public class CloseTripTest {

    @Test
    public void freeRideAndOrderAreClosed() throws Exception {
        ProgramStart.StandIns standIns = ProgramStart.startStandIns();
        try {
            ESTActivity activity = ProgramStart.launch();
            View cabinet = ProgramStart.waitFor(activity, CabinetFragment.class);
            TariffManager tariffs = ESTApp.instance.user.tariffs;
            // Saved before dispatch sign-in, so the status button below opens the taximeter for a
            // free ride on this tariff rather than the status list.
            tariffs.saveTariff(activity, tariffs.newTariff(), 100, 0.5f, 0, 20, 5, false, false, true, "Test");
            cabinet.findViewById(R.id.cabinet_driver_status).performClick();
            ProgramStart.waitFor(activity, FTaxometr.class).findViewById(R.id.flCheck).performClick();
            View receipt = ProgramStart.waitFor(activity, CheckFragment2.class);
            assertEquals("100 руб.", text(receipt, R.id.tvItogo)); // the tariff's prepay, standing
            // With no order, the receipt's first address is the fixed city-ride label.
            assertEquals("По городу", text(receipt, R.id.tvAdr1));
            receipt.findViewById(R.id.flRightButton).performClick();
            ProgramStart.waitFor(activity, CabinetFragment.class);
            // The right button closes the free ride; afterwards gpsReporter must hold no trip.
            assertFalse(ESTApp.instance.gpsReporter.hasTrip());

            ProgramStart.signInToDispatch();
            cabinet = ProgramStart.waitFor(activity, CabinetFragment.class);
            standIns.server.push("order 701");
            TextView count = cabinet.findViewById(R.id.cabinet_txtcurnum);
            // One pushed "order" gives the counter "1/1".
            ProgramStart.await("no order counted", () -> "1/1".equals(count.getText().toString()));
            cabinet.findViewById(R.id.cabinet_current_orders).performClick();
            ListView list = ProgramStart.waitFor(activity, OrderSliderFragment.class).findViewById(R.id.dlvList);
            // With one pushed order the list reports 2 rows; row 0 is the order and leads to
            // ViewOrderFragment.
            ProgramStart.await("no order listed", () -> list.getAdapter().getCount() == 2);
            // The click passes a real row view from the adapter rather than null.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            ProgramStart.waitFor(activity, ViewOrderFragment.class).findViewById(R.id.vo_flRightButton).performClick();
            ProgramStart.waitFor(activity, WorkOrderStep1Fragment.class).findViewById(R.id.flRightButton).performClick();
            ProgramStart.waitFor(activity, WorkOrderStep2Fragment.class).findViewById(R.id.flRightButton).performClick();
            ProgramStart.waitFor(activity, FTaxometr.class).findViewById(R.id.flCheck).performClick();
            // An order with dct reaches CheckFragment, whose total opens the calculator when
            // tapped.
            receipt = ProgramStart.waitFor(activity, CheckFragment.class);
            assertEquals("100 руб.", text(receipt, R.id.tvItogo)); // the order's prepay (dct p)
            assertEquals("Station square 2", text(receipt, R.id.tvAdr2));
            receipt.findViewById(R.id.tvItogo).performClick();
            View calc = ProgramStart.waitFor(activity, CalculatorFragment.class);
            ((EditText) calc.findViewById(R.id.etDownTime)).setText("99");
            calc.findViewById(R.id.flOk).performClick();
            // The harmless mistake: a stand time out of the range the trip allows.
            assertEquals("Значение должно быть от 0 до 0", ShadowToast.getTextOfLatestToast());
            ProgramStart.waitFor(activity, CalculatorFragment.class);
            ((EditText) calc.findViewById(R.id.etDownTime)).setText("0");
            ((EditText) calc.findViewById(R.id.etDistance)).setText("5");
            // The 60 here is what reappears as the "distance" item of trip-details, next to the
            // 100 prepay.
            assertEquals("160 руб.", text(calc, R.id.tvItogo)); // 100 with 2 km, then 3 km at 20
            calc.findViewById(R.id.flOk).performClick();
            // After the calculator, the receipt shown is CheckFragment2, carrying the calculated
            // total and distance.
            receipt = ProgramStart.waitFor(activity, CheckFragment2.class);
            assertEquals("160 руб.", text(receipt, R.id.tvItogo));
            assertEquals("5 км", text(receipt, R.id.tvDist));
            receipt.findViewById(R.id.flRightButton).performClick();
            ProgramStart.waitFor(activity, CabinetFragment.class);
            JSONObject close = null;
            // Keeps the last close-order received; if none arrived, close stays null and the next
            // line throws NullPointerException instead of failing an assertion.
            for (JSONObject c : standIns.server.received) {
                if (c.has("close-order")) {
                    close = c.getJSONObject("close-order");
                }
            }
            assertEquals("701", close.getString("s-oid"));
            assertEquals(160, close.getInt("sum"));
            // Distance goes out in metres: 5 km entered gives 5000.
            assertEquals(5000, close.getInt("dist"));
            // The item sums, distance 60 plus prepay 100, add up to the total-cost 160. The
            // driver-specified and precision entries carry no sum, and the order of entries is
            // part of the check.
            assertEquals("[{\"code\":\"driver-specified\"},{\"code\":\"distance\",\"sum\":60},{\"code\":\"prepay\",\"sum\":100},"
                    + "{\"code\":\"item-cost-precision\"},{\"code\":\"total-cost-precision\"}]",
                    close.getJSONObject("cd").getJSONArray("trip-details").toString());
            assertEquals(160, close.getJSONObject("cd").getInt("total-cost"));
        } finally {
            // ESTApp.instance is static, so the organization is reset to keep it out of the next
            // test.
            ESTApp.instance.organizationController.reset();
            standIns.run();
        }
    }

    /** An order without the driver's cost config (dct): its receipt's total opens the correction screen. */
    @Test
    public void orderWithoutDctIsCorrected() throws Exception {
        ProgramStart.StandIns standIns = ProgramStart.startStandIns();
        try {
            ESTActivity activity = ProgramStart.launch();
            ProgramStart.waitFor(activity, CabinetFragment.class);
            ProgramStart.signInToDispatch();
            View cabinet = ProgramStart.waitFor(activity, CabinetFragment.class);
            // An "order-plain" push has no dct. Its row opens OrderViewFragment rather than
            // ViewOrderFragment, and its receipt opens straight on CheckFragment2.
            standIns.server.push("order-plain 702");
            TextView count = cabinet.findViewById(R.id.cabinet_txtcurnum);
            ProgramStart.await("no order counted", () -> "1/1".equals(count.getText().toString()));
            cabinet.findViewById(R.id.cabinet_current_orders).performClick();
            ListView list = ProgramStart.waitFor(activity, OrderSliderFragment.class).findViewById(R.id.dlvList);
            ProgramStart.await("no order listed", () -> list.getAdapter().getCount() == 2);
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            ProgramStart.waitFor(activity, OrderViewFragment.class).findViewById(R.id.vo_flRightButton).performClick();
            ProgramStart.waitFor(activity, WorkOrderStep1Fragment.class).findViewById(R.id.flRightButton).performClick();
            ProgramStart.waitFor(activity, WorkOrderStep2Fragment.class).findViewById(R.id.flRightButton).performClick();
            ProgramStart.waitFor(activity, FTaxometr.class).findViewById(R.id.flCheck).performClick();
            View receipt = ProgramStart.waitFor(activity, CheckFragment2.class);
            // Tapping this total opens CheckCorrectFragment, where values are typed on a numpad
            // instead of the calculator.
            assertEquals("0 руб.", text(receipt, R.id.tvItogo)); // no tariff of its own
            receipt.findViewById(R.id.tvItogo).performClick();
            View correct = ProgramStart.waitFor(activity, CheckCorrectFragment.class);
            // The harmless mistake: a stand time out of the range the trip allows.
            ProgramStart.typeNumpad(correct, R.id.tvEditIdle, "9");
            // Idle 9 is refused with the same 0-to-0 range toast. Idle must be set back to 0
            // before the sum and distance are accepted.
            correct.findViewById(R.id.flNumpadOk).performClick();
            assertEquals("Значение должно быть от 0 до 0", ShadowToast.getTextOfLatestToast());
            ProgramStart.typeNumpad(correct, R.id.tvEditIdle, "0");
            ProgramStart.typeNumpad(correct, R.id.tvEditSum, "250");
            ProgramStart.typeNumpad(correct, R.id.tvEditDist, "12");
            correct.findViewById(R.id.flNumpadOk).performClick();
            receipt = ProgramStart.waitFor(activity, CheckFragment2.class);
            // The corrected sum is taken as typed, 250, rather than computed from a tariff.
            assertEquals("250 руб.", text(receipt, R.id.tvItogo));
            assertEquals("12 км", text(receipt, R.id.tvDist));
            receipt.findViewById(R.id.flRightButton).performClick();
            ProgramStart.waitFor(activity, CabinetFragment.class);
            JSONObject close = null;
            for (JSONObject c : standIns.server.received) {
                if (c.has("close-order")) {
                    close = c.getJSONObject("close-order");
                }
            }
            assertEquals("702", close.getString("s-oid"));
            assertEquals(250, close.getInt("sum"));
            // 12 km typed on the numpad is sent as 12000 metres.
            assertEquals(12000, close.getInt("dist"));
        } finally {
            ESTApp.instance.organizationController.reset();
            standIns.run();
        }
    }

    /**
     * Reads the shown text of the TextView with this id inside one screen's view.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
