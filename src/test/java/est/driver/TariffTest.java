/*
 * Drives the tariff screens through the views, as a user would. From the cabinet it opens the
 * tariff list, tries an empty save, and saves two tariffs through the editor's keypad. It then
 * reopens the first tariff, changes it, and reads the stored values back from
 * ESTApp.instance.user.tariffs. Finally it returns to the cabinet, signs in through ProgramStart
 * and checks the first row of the rates list. clickRow and fill are the only ways the test touches
 * the list and the editor.
 */
package est.driver;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.driver.frag.CabinetFragment;
import app.driver.frag.RateListFragment;
import app.driver.frag.TarifEditFragment;
import app.driver.frag.TarifListFragment;
import est.driver.plus.R;
import est.driver.user.TariffManager;

import static org.junit.Assert.assertEquals;

/** Local tariffs from the cabinet's status button, and the reference rates from its info button. */
@RunWith(RobolectricTestRunner.class)
public class TariffTest {

    @Test
    public void tariffsAreSavedAndEditedAndRatesListed() throws Exception {
        ProgramStart.StandIns standIns = ProgramStart.startStandIns();
        try {
            ESTActivity activity = ProgramStart.launch();
            ProgramStart.waitFor(activity, CabinetFragment.class).findViewById(R.id.cabinet_driver_status).performClick();
            View list = ProgramStart.waitFor(activity, TarifListFragment.class);
            // With no tariff saved, row 0 opens an empty editor. Once City exists, row 1 is the
            // one that opens a new editor, and row 0 reopens City.
            clickRow(list, 0);
            View edit = ProgramStart.waitFor(activity, TarifEditFragment.class);
            // The harmless mistake: OK with the fields empty.
            edit.findViewById(R.id.flNumpadOk).performClick();
            assertEquals("Неверные данные тарифа", ShadowToast.getTextOfLatestToast());
            fill(edit, "City", "100", "1", "50");
            list = ProgramStart.waitFor(activity, TarifListFragment.class);
            clickRow(list, 1);
            fill(ProgramStart.waitFor(activity, TarifEditFragment.class), "Night", "150", "2", "40");
            list = ProgramStart.waitFor(activity, TarifListFragment.class);
            clickRow(list, 0);
            edit = ProgramStart.waitFor(activity, TarifEditFragment.class);
            assertEquals("City", ((EditText) edit.findViewById(R.id.etTarif)).getText().toString());
            // Only the prepay box is retyped, from 100 to 120; the null entries leave the other
            // boxes as they were.
            fill(edit, "City", "120", null, null, null);
            ProgramStart.waitFor(activity, TarifListFragment.class);

            ArrayList<TariffManager.Tariff> saved = ESTApp.instance.user.tariffs.getTariffs();
            // The asserted values expect the locked times to follow the typed ones. The prepay
            // time is twice the prepay distance (1 km gives 2.0, 2 km gives 4.0), and the
            // per-minute price is half the per-km price (50 gives 25.0, 40 gives 20.0).
            assertEquals("City 120.0 1.0 2.0 50.0 25.0", describe(saved.get(0), activity));
            assertEquals("Night 150.0 2.0 4.0 40.0 20.0", describe(saved.get(1), activity));

            // Back to the cabinet; signed in to the dispatch stand-in, its info button lists the rates.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            View cabinet = ProgramStart.waitFor(activity, CabinetFragment.class);
            ProgramStart.signInToDispatch();
            cabinet.findViewById(R.id.cabinet_info).performClick();
            View rates = ProgramStart.waitFor(activity, RateListFragment.class);
            // Gives the rates list time to fill before its rows are read.
            ProgramStart.run(300);
            ListView rows = rates.findViewById(R.id.dlvList);
            assertEquals("Base", ((TextView) rows.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
            assertEquals("/5", ((TextView) rows.getChildAt(0).findViewById(R.id.tvMaxRate)).getText().toString());
        } finally {
            // Runs ahead of standIns.run() and inside finally, so it happens even when an
            // assertion fails.
            ESTApp.instance.organizationController.reset();
            standIns.run();
        }
    }

    private static String describe(TariffManager.Tariff t, ESTActivity activity) {
        return t.getName(activity) + " " + t.prepay + " " + t.prepayDistanceKm + " " + t.prepayTimeMin + " "
                + t.baseTaxDistanceKm + " " + t.baseTaxTimeMin;
    }

    private static void clickRow(View screen, int position) throws InterruptedException {
        ProgramStart.run(300);
        ListView list = screen.findViewById(R.id.dlvList);
        // Children are indexed from the first visible row, so the row's view is found by
        // subtracting getFirstVisiblePosition. The position also serves as the item id.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /**
     * Types the name, then the prepay, its distance and the price a km on the screen's keypad
     * (the locked times follow), each over what the box held (null leaves it), and OK.
     */
    private static void fill(View edit, String name, String... values) {
        ((EditText) edit.findViewById(R.id.etTarif)).setText(name);
        // values must hold at least three entries, in this order; any entry beyond the third is
        // ignored.
        int[] boxes = {R.id.tvEditMin, R.id.tvEditMinDist, R.id.tvEditTarifDist};
        for (int i = 0; i < boxes.length; i++) {
            if (values[i] != null) {
                ProgramStart.typeNumpad(edit, boxes[i], values[i]);
            }
        }
        edit.findViewById(R.id.flNumpadOk).performClick();
    }
}
