/*
 * Signs in to dispatch, waits for two shifts for sale, opens the shift list from the app's options
 * menu and buys the first shift from its card. It then checks that itemStore holds one link for
 * holder 1 and that the first item's getNsa is 2, and that reopening the shift shows its date. The
 * organization controller is reset and the servers are stopped in finally.
 */
package est.driver;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.driver.frag.CabinetFragment;
import app.driver.frag.ShiftListFragment;
import app.driver.frag.ShiftViewFragment;
import est.driver.plus.R;
import est.driver.user.Driver;

/** The options menu opens the paid shifts; the driver buys one and is back at the list. */
@RunWith(RobolectricTestRunner.class)
public class PaidShiftsTest {

    @Test
    public void shiftBoughtFromTheOptionsMenu() throws Exception {
        ProgramStart.StandIns standIns = ProgramStart.startStandIns();
        Driver user = ESTApp.instance.user;
        try {
            ESTActivity activity = ProgramStart.launch();
            ProgramStart.waitFor(activity, CabinetFragment.class); // the start done
            ProgramStart.signInToDispatch();
            // The two profile items must be loaded before the list opens, or it could be empty.
            ProgramStart.await("no shifts for sale", () -> user.itemStore.getProfileItems().size() == 2);

            activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            ViewGroup menu = activity.findViewById(R.id.llMenuList);
            // The position is fixed at 2, and the text assertion catches a menu whose order has
            // changed.
            View item = menu.getChildAt(2); // after "about" and a separator
            assertEquals(activity.getString(R.string.actionbar_title_shiftlist), ((TextView) item.findViewById(R.id.tvMenuText)).getText().toString());
            item.performClick();
            ListView list = ProgramStart.waitFor(activity, ShiftListFragment.class).findViewById(R.id.dlvList);
            // At least two rows, since the list may hold more rows than items.
            ProgramStart.await("no shifts listed", () -> list.getAdapter().getCount() >= 2);
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            View shift = ProgramStart.waitFor(activity, ShiftViewFragment.class);
            assertEquals("Day", ((TextView) shift.findViewById(R.id.tvShiftName)).getText().toString());
            assertEquals("300", ((TextView) shift.findViewById(R.id.tvShiftCost)).getText().toString());

            // The right button buys the shift and returns to the list; the purchase is confirmed
            // once itemStore holds one link for holder 1.
            shift.findViewById(R.id.vo_flRightButton).performClick();
            ProgramStart.waitFor(activity, ShiftListFragment.class);
            ProgramStart.await("not sold", () -> user.itemStore.findLinksByHolder(1).size() == 1);
            assertEquals(2, (int) user.itemStore.getProfileItems().get(0).getNsa()); // the stand-in has two left
            // The list is looked up again from the current fragment, because returning to that
            // screen may have built a new view.
            ListView again = activity.currentFragment.getView().findViewById(R.id.dlvList);
            again.performItemClick(again.getAdapter().getView(0, null, again), 0, 0);
            shift = ProgramStart.waitFor(activity, ShiftViewFragment.class);
            assertEquals(View.VISIBLE, shift.findViewById(R.id.flShiftDate1).getVisibility()); // the day it was bought for
            // The left button leaves the card and goes back to the list.
            shift.findViewById(R.id.vo_flLeftButton).performClick();
            ProgramStart.waitFor(activity, ShiftListFragment.class);
        } finally {
            ESTApp.instance.organizationController.reset();
            standIns.run();
        }
    }
}
