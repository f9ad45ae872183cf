package est.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import app.driver.common.CallController;
import app.driver.common.ServerLogin;
import est.driver.json.OrderRequest;
import est.driver.plus.R;
import est.driver.user.Driver;
import est.stub.dispatch.DispatchServer;

/** Job 19: an order offer pushed by the dispatch server shows over the screen and the driver takes it. */
@RunWith(RobolectricTestRunner.class)
public class OrderOfferTest {

    private static void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            ProgramStart.run(100);
        }
        assertTrue(what, condition.call());
    }

    @Test
    public void offerShowsAndIsTaken() throws Exception {
        DispatchServer login = DispatchServer.start(7010);
        DispatchServer server = DispatchServer.start(7011);
        login.serverAddress = server.serverAddress;
        Driver user = ESTApp.instance.user;
        try {
            ESTActivity activity = ProgramStart.launch();
            // signed in as StartFragment and PinEntryFragment do it: profiles, then callsign and PIN
            new ServerLogin(user).start(new Handler(Looper.getMainLooper()));
            await("no profiles", () -> !user.credentials.copyProfiles().isEmpty());
            user.credentials.setActiveProfile(user.credentials.copyProfiles().values().iterator().next(),
                    new CallController.CallEntry("101", 1), "1234");
            ESTApp.instance.stopOrganizationController();
            await("not signed in", () -> ESTApp.instance.organizationController.isConnected());

            server.push("offer 555");
            View place = activity.findViewById(R.id.flOOPlace);
            await("no offer shown", () -> place.findViewById(R.id.flOrderOffer) != null
                    && place.findViewById(R.id.flOrderOffer).isShown());
            View offer = place.findViewById(R.id.flOrderOffer);
            assertEquals("Main street 1", ((TextView) offer.findViewById(R.id.htvOOAdrFrom)).getText().toString());
            assertEquals("Order 555", ((TextView) offer.findViewById(R.id.tvOOAdrFromEx2)).getText().toString());

            assertTrue(offer.findViewById(R.id.flOORightButton).performClick());
            await("offer not taken", () -> user.stateL.current != null && !offer.isShown());
            OrderRequest taken = user.stateL.current;
            assertNotNull(taken);
            assertEquals("555", taken.getServiceId());
            assertEquals(4, taken.getLineType());
        } finally {
            ESTApp.instance.organizationController.reset();
            login.stop();
            server.stop();
        }
    }
}
