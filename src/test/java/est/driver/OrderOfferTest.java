/*
 * Each test pushes an offer line through the standIns server, waits for the offer view inside
 * flOOPlace and taps its buttons. It then checks the driver's order queue and what the server
 * received. signIn runs before each test and stop after it, resetting the organization controller
 * and stopping the servers so tests share no state. offer returns the shown offer view, and text
 * reads a TextView by id.
 */
package est.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import est.driver.json.OrderRequest;
import app.driver.frag.CabinetFragment;
import est.driver.plus.R;
import est.driver.user.Driver;

/** Order offers pushed by the dispatch server show over the screen; the driver takes or declines them. */
@RunWith(RobolectricTestRunner.class)
public class OrderOfferTest {

    private ProgramStart.StandIns standIns;
    private ESTActivity activity;
    /**
     * Read when the test object is built, before signIn runs; the tests then watch this Driver's
     * orderQueue.
     */
    private final Driver user = ESTApp.instance.user;

    @Before
    public void signIn() throws Exception {
        standIns = ProgramStart.startStandIns();
        activity = ProgramStart.launch();
        // Waiting for the cabinet makes sure the launch has finished before dispatch sign-in.
        ProgramStart.waitFor(activity, CabinetFragment.class); // the start done
        ProgramStart.signInToDispatch();
    }

    @After
    public void stop() {
        ESTApp.instance.organizationController.reset();
        standIns.run();
    }

    private View offer(String line) throws Exception {
        standIns.server.push(line);
        View place = activity.findViewById(R.id.flOOPlace);
        // flOrderOffer is looked up on every poll because it may not exist in the place yet; it
        // must both exist and be shown.
        ProgramStart.await("no offer shown", () -> place.findViewById(R.id.flOrderOffer) != null
                && place.findViewById(R.id.flOrderOffer).isShown());
        return place.findViewById(R.id.flOrderOffer);
    }

    private static String text(View offer, int id) {
        return ((TextView) offer.findViewById(id)).getText().toString();
    }

    @Test
    public void offerShowsAndIsTaken() throws Exception {
        View offer = offer("offer 555");
        assertEquals("Main street 1", text(offer, R.id.htvOOAdrFrom));
        assertEquals("Order 555", text(offer, R.id.tvOOAdrFromEx2));
        assertTrue(text(offer, R.id.tvOORightClock).startsWith("00:")); // the countdown runs to the server's deadline
        // A clock at 00:00 would mean the deadline had already passed.
        assertNotEquals("00:00", text(offer, R.id.tvOORightClock));
        assertTrue(offer.findViewById(R.id.flOORightButton).isShown());
        assertTrue(!offer.findViewById(R.id.flOOSign1).isShown()); // no penalty on a plain offer

        // performClick returns true only when the view has a click listener, so this also checks
        // that the button is wired.
        assertTrue(offer.findViewById(R.id.flOORightButton).performClick());
        ProgramStart.await("offer not taken", () -> user.orderQueue.current != null && !offer.isShown());
        OrderRequest taken = user.orderQueue.current;
        // The taken request keeps the offer's id as its service id.
        assertEquals("555", taken.getServiceId());
        assertEquals(4, taken.getLineType());
    }

    @Test
    public void penalisedOfferDeclinedAfterTheWarning() throws Exception {
        View offer = offer("offer 556 30 fineable");
        // On a fineable offer the left button does not decline at once; it switches to a warning
        // with the penalty and makes the left button a back button.
        offer.findViewById(R.id.flOOLeftButton).performClick();
        assertEquals(activity.getString(R.string.oo_warning), text(offer, R.id.htvOOWarning));
        assertTrue(offer.findViewById(R.id.flOOSign1).isShown());
        assertEquals("-50.0", text(offer, R.id.tvOOSign1));
        assertEquals(activity.getString(R.string.oo_back), text(offer, R.id.tvOOLeftButtonText));
        assertTrue(offer.findViewById(R.id.flOOLeftButton).isShown());

        // The right button now confirms the decline, which sends order-offer-reject with the
        // offer's id.
        offer.findViewById(R.id.flOORightButton).performClick();
        ProgramStart.await("decline not sent", () -> standIns.server.received.toString().contains("{\"order-offer-reject\":{\"s-order-id\":\"556\"}}"));
        ProgramStart.await("no fine notice", () -> offer.findViewById(R.id.flOOCenterButton).isShown());
        assertEquals(activity.getString(R.string.oo_penalty), text(offer, R.id.htvOOWarning));
        assertTrue(offer.findViewById(R.id.flOOSign1).isShown());
        // The centre button closes the fine notice, and that hides the offer without any current
        // order.
        offer.findViewById(R.id.flOOCenterButton).performClick();
        assertTrue(!offer.isShown());
        assertNull(user.orderQueue.current);
    }

    @Test
    public void expiredOfferIsNotTaken() throws Exception {
        // With pushTimeouts off, no timeout notice arrives in time, so the app learns of the
        // expiry only from the server's answer to the accept.
        standIns.server.pushTimeouts = false; // its timeout notice is late
        View offer = offer("offer 557 2");
        ProgramStart.await("clock not run out", () -> "00:00".equals(text(offer, R.id.tvOORightClock)));
        // Another 1.5 seconds covers the second the clock shows 00:00 before the deadline really
        // passes.
        ProgramStart.run(1500); // its last second too
        offer.findViewById(R.id.flOORightButton).performClick();
        ProgramStart.await("accept not sent", () -> standIns.server.received.toString().contains("order-offer-accept"));
        TextView message = activity.findViewById(R.id.tvMessageBody);
        ProgramStart.await("no message shown", message::isShown);
        // The server's error text is shown as it is, and no order becomes current.
        assertEquals("offer expired", message.getText().toString());
        assertNull(user.orderQueue.current);
    }
}
