/*
 * Drives the application's own DriverConnection and Driver through a login, a refused PIN, a
 * command round trip and a pushed order offer. Two DispatchServer instances are started fresh for
 * every test. setUp takes ESTApp's shared objects instead of building new ones, so tearDown resets
 * the connection as well as stopping both servers. Results that arrive asynchronously are awaited
 * by polling or by blocking queues, each limited to about ten seconds.
 */
package app.driver.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import est.driver.ESTApp;
import est.driver.json.CommandResult;
import est.driver.json.SetDriverStatusRequest;
import est.driver.user.Driver;
import est.stub.dispatch.DispatchServer;

/**
 * DriverConnection as the Application builds it, against the dispatch stand-ins on the ports that
 * assets/driver.properties names (login 7010, organization server 7011).
 */
@RunWith(RobolectricTestRunner.class)
public class DriverConnectionTest {

    private DispatchServer login;
    private DispatchServer server;
    private DriverConnection connection;
    private Driver user;

    @Before
    public void setUp() throws Exception {
        // The connection and the user belong to ESTApp, so the tests observe the same objects the
        // app uses.
        connection = ESTApp.instance.organizationController;
        user = ESTApp.instance.user;
        login = DispatchServer.start(7010);
        server = DispatchServer.start(7011);
    }

    @After
    public void tearDown() {
        connection.reset();
        login.stop();
        server.stop();
    }

    private static void await(String what, Callable<Boolean> condition) throws Exception {
        // Up to 100 checks 100 ms apart, about ten seconds in all; the final call checks once more
        // so a timeout fails with the given message.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(what, condition.call());
    }

    /**
     * The sign-in as StartFragment and PinEntryFragment join it: the profiles from the login
     * server, the chosen profile, callsign and PIN, then the login on the organization server.
     */
    private void logIn(String pin) throws Exception {
        ServerLogin profiles = new ServerLogin(user);
        // Profile loading reports through a handler on the main looper.
        profiles.start(new Handler(Looper.getMainLooper()));
        await("no profiles", () -> !user.credentials.copyProfiles().isEmpty());
        // Once the profiles have arrived, the profile client is stopped; only the organization
        // login remains.
        profiles.client.stop();
        user.reset();
        // The first profile is chosen, together with callsign "101" and the PIN the caller passed.
        user.credentials.setActiveProfile(user.credentials.copyProfiles().values().iterator().next(),
                new CallController.CallEntry("101", 1), pin);
        // After the credentials change, the organization controller is stopped; logIn() then waits
        // until the connection reports connected.
        ESTApp.instance.stopOrganizationController();
    }

    private void logIn() throws Exception {
        logIn("1234");
        await("not logged in", () -> connection.isConnected());
    }

    @Test
    public void loginReachesTheLoggedInState() throws Exception {
        // The connection must not be connected before any login.
        assertFalse(connection.isConnected());
        logIn();
        await("no session", () -> user.driverState.driverData != null && user.driverState.getStatus() != null);
        // The driver id and the two type-1 tariff groups are the values this test expects the
        // DispatchServer to deliver after login.
        assertEquals(1, user.driverState.driverData.getDriverId());
        assertEquals(2, user.tariffCache.getType1Groups().size());
    }

    @Test
    public void refusedLoginLeavesTheAppLoggedOut() throws Exception {
        logIn(""); // the stand-in refuses a login without a PIN
        // manualClose is polled as the sign that the connection closed itself after the refusal.
        await("refused login not closed", () -> connection.manualClose);
        // Runs the work posted to the main looper, so it has finished before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(connection.isConnected());
        assertFalse("refused PIN kept for reconnecting", user.isReconnectionActive());
    }

    @Test
    public void commandIsAnsweredThroughItsCallback() throws Exception {
        logIn();
        final LinkedBlockingQueue<CommandResult> results = new LinkedBlockingQueue<>();
        // The reply comes back asynchronously through the callback, which passes it to the queue
        // polled below.
        connection.sendCommand(new SetDriverStatusRequest(3), new ResponseCallback() {
            @Override
            public void onResponse(CommandResult response) {
                results.add(response);
            }

            @Override
            public void onFailure() {
            }
        });
        CommandResult result = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer", result);
        assertEquals("set-driver-status", result.getCmdName());
        assertEquals(1, result.getOk());
    }

    @Test
    public void orderOfferReachesTheApp() throws Exception {
        logIn();
        // push returns the id of the message, which the app is expected to acknowledge.
        int id = server.push("offer 555");
        // The offer becomes visible through orderSnapshot once the app has processed the push.
        await("no offer", () -> user.orderSnapshot.isActive());
        assertEquals("555", user.orderSnapshot.order.getServiceId());
        assertTrue(user.orderSnapshot.expireTime > System.currentTimeMillis()); // its deadline on the server clock
        // The acknowledgement received must carry exactly the id of the pushed message.
        assertEquals(Integer.valueOf(id), server.acks.poll(10, TimeUnit.SECONDS));
    }
}
