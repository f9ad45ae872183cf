package est.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import est.driver.json.OrderRequest;
import est.driver.plus.R;
import est.driver.user.Driver;

/** Job 19: an order offer pushed by the dispatch server shows over the screen and the driver takes it. */
@RunWith(RobolectricTestRunner.class)
public class OrderOfferTest {

    @Test
    public void offerShowsAndIsTaken() throws Exception {
        ProgramStart.StandIns standIns = ProgramStart.startStandIns();
        Driver user = ESTApp.instance.user;
        try {
            ESTActivity activity = ProgramStart.launch();
            ProgramStart.signInToDispatch();

            standIns.server.push("offer 555");
            View place = activity.findViewById(R.id.flOOPlace);
            ProgramStart.await("no offer shown", () -> place.findViewById(R.id.flOrderOffer) != null
                    && place.findViewById(R.id.flOrderOffer).isShown());
            View offer = place.findViewById(R.id.flOrderOffer);
            assertEquals("Main street 1", ((TextView) offer.findViewById(R.id.htvOOAdrFrom)).getText().toString());
            assertEquals("Order 555", ((TextView) offer.findViewById(R.id.tvOOAdrFromEx2)).getText().toString());

            assertTrue(offer.findViewById(R.id.flOORightButton).performClick());
            ProgramStart.await("offer not taken", () -> user.stateL.current != null && !offer.isShown());
            OrderRequest taken = user.stateL.current;
            assertNotNull(taken);
            assertEquals("555", taken.getServiceId());
            assertEquals(4, taken.getLineType());
        } finally {
            ESTApp.instance.organizationController.reset();
            standIns.run();
        }
    }
}
