/*
 * Each test creates sessions through AuthSessionFactory against an AuthServer started fresh on
 * port 8480 and stopped afterwards, then runs one request and waits for its callback. Callbacks
 * are caught in an AtomicReference, and await runs the main looper until one is set, so results
 * posted to the main thread arrive while the test thread waits. The tests cover a stored login, a
 * refused password, a single token refresh, the organizations' addresses and car reference data. A
 * second session built from the same context shows what was persisted.
 */
package est.auth.Inner.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import est.auth.AuthSession;
import est.auth.AuthSessionFactory;
import est.auth.Environment;
import est.auth.Inner.model.APIError;
import est.auth.Responses.CarInfo;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;
import est.auth.callbacks.CarInfoCallback;
import est.auth.callbacks.CountriesOrganizationsCallback;
import est.auth.callbacks.OrganizationsUpdateCallback;
import est.auth.requests.CarRequest;
import est.auth.requests.ChangePasswordRequest;
import est.stub.auth.AuthServer;

/**
 * The session as ESTApp creates it, against the sign-in stand-in that driver.properties points at.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverProfilePresenterTest {

    private AuthServer.Handle server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = AuthServer.start(8480);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AuthSession newSession() {
        return AuthSessionFactory.create(context, Environment.PROD, false, true);
    }

    /**
     * Polls at most 500 times with a 10 ms sleep, about five seconds, idling the main looper each
     * round so callbacks posted there run; it returns null when nothing was set in time.
     */
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        for (int i = 0; i < 500 && result.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return result.get();
    }

    /** Logs in and reports the outcome: "error", "failure" or the step the session reached. */
    private String login(AuthSession session, String password) throws InterruptedException {
        ChangePasswordRequest request = new ChangePasswordRequest();
        request.setLogin("driver");
        request.setPassword(password);
        // Every callback overwrites the reference, so the outcome returned is the last one set
        // before await next checks; onError adds the status, for example "error 401" for the
        // refused password.
        final AtomicReference<String> outcome = new AtomicReference<>();
        session.login(request, new CountriesOrganizationsCallback() {
            public void onStart() { outcome.set("start"); }
            public void onFinish() { outcome.set("finish"); }
            public void onCountriesLoaded(ArrayList<Country> result) { outcome.set("countries"); }
            public void onOrganizationsLoaded(ArrayList<Organization> result) { outcome.set("organizations"); }
            public void onFailure(APIError error) { outcome.set("failure"); }
            public void onError(APIError error) { outcome.set("error " + error.getStatus()); }
        });
        return await(outcome);
    }

    private ArrayList<Organization> loadOrganizations(AuthSession session) throws InterruptedException {
        final AtomicReference<ArrayList<Organization>> loaded = new AtomicReference<>();
        session.loadOrganizations(new OrganizationsUpdateCallback() {
            // onStart and onError store an empty list, which ends the wait as soon as they run;
            // only onLoaded or onUpdated put organizations in it.
            public void onStart() { loaded.set(new ArrayList<Organization>()); }
            public void onLoaded(ArrayList<Organization> result) { loaded.set(result); }
            public void onUpdated(ArrayList<Organization> result) { loaded.set(result); }
            public void onError(APIError error) { loaded.set(new ArrayList<Organization>()); }
        });
        return await(loaded);
    }

    @Test
    public void loginKeepsTheTokensForTheNextStart() throws Exception {
        AuthSession session = newSession();
        String outcome = login(session, "secret");

        assertTrue(outcome, !outcome.startsWith("error") && !outcome.equals("failure"));
        assertTrue(session.isLoggedIn());
        // A second session from the same context must read the tokens the first one kept, which is
        // what a restart of the program sees.
        AuthSession restarted = newSession();
        assertEquals(session.getAccessToken(), restarted.getAccessToken());
        assertEquals(session.getRefreshToken(), restarted.getRefreshToken());
    }

    @Test
    public void refusedPasswordReachesTheErrorCallbackWithoutARetry() throws Exception {
        assertEquals("error 401", login(newSession(), "wrong"));
        // Exactly one hit on the login path shows the 401 was not retried.
        assertEquals(1, server.requests("/api/auth/users/login"));
    }

    @Test
    public void expiredTokenIsRefreshedOnceAndTheRequestRepeated() throws Exception {
        AuthSession session = newSession();
        login(session, "secret");
        String oldToken = session.getAccessToken();
        server.expireAccessTokens();

        assertEquals(1, loadOrganizations(session).size());
        assertEquals(1, server.requests("/api/auth/users/access_token/update"));
        assertNotEquals(oldToken, session.getAccessToken());
        // A fresh session reading the new token shows the refreshed token was stored, not only
        // held in memory.
        assertEquals(session.getAccessToken(), newSession().getAccessToken());
    }

    @Test
    public void organizationsCarryTheirDispatchAddresses() throws Exception {
        AuthSession session = newSession();
        login(session, "secret");

        Organization organization = loadOrganizations(session).get(0);
        assertEquals(10, organization.getId());
        assertEquals("127.0.0.1", organization.getAddresses().get(0).getHost());
        assertEquals(7011, organization.getAddresses().get(0).getPort());
    }

    @Test
    public void carInfoHoldsTheReferenceObjectsOfItsIds() throws Exception {
        AuthSession session = newSession();
        login(session, "secret");
        CarRequest request = new CarRequest();
        request.setBrandId(1L);
        request.setColorId(2L);
        request.setRegnum("A123BC77");
        final AtomicReference<CarInfo> loaded = new AtomicReference<>();
        session.loadCarInfo(request, new CarInfoCallback() {
            public void onLoaded(CarInfo carInfo) { loaded.set(carInfo); }
        });

        // CarInfoCallback has only onLoaded, so if it never runs, await gives null after its five
        // seconds.
        CarInfo info = await(loaded);
        assertEquals("Lada", info.getBrand().getBrandName());
        // Colour id 2 set on the request yields no colour object, while brand id 1 is resolved to
        // a brand with a name.
        assertEquals(null, info.getColor());
        assertEquals("A123BC77", info.getPlateNumber());
        // A CarInfo just loaded must report no changes.
        assertTrue(!info.hasChanges());
    }
}
