/*
 * Runs the real ConnectionManager against a DispatchServer on a loopback port, with the test
 * itself as both listener and handler. Each callback drops its value into a blocking queue, so the
 * test thread can wait up to five seconds per event, in the order the link reports them. Replies
 * are parsed by route, which builds a RequestQueue for one message type and collects what the
 * payload holds of it.
 */
package est.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import est.connection.contract.ConnectionListener;
import est.connection.contract.MessageHandler;
import est.connection.endpoint.EndpointProvider;
import est.connection.messages.ApiRequest;
import est.connection.routing.RequestQueue;
import est.driver.json.CommandResult;
import est.driver.json.DeviceServerRequest;
import est.driver.json.GetProfileRequest;
import est.driver.json.MessageRequest;
import est.driver.json.SessionParam;
import est.driver.json.SetParkingRequest;
import est.stub.dispatch.DispatchServer;

/** The socket link (ConnectionManager and below) against the dispatch stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class DispatchLinkTest implements ConnectionListener, MessageHandler {

    private final LinkedBlockingQueue<Integer> statuses = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private DispatchServer server;
    private ConnectionManager link;

    @Override
    public void onStatus(int code) {
        statuses.add(code);
    }

    @Override
    public void onAnswer(String message) {
        answers.add(message);
    }

    @Override
    public void onRequest(String message) {
        requests.add(message);
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; address() reads it back through getPort.
        server = DispatchServer.start(0);
        link = new ConnectionManager(this, this);
    }

    @After
    public void tearDown() {
        link.stop();
        server.stop();
    }

    private void connect(String... endpoints) throws Exception {
        // The EndpointProvider gets the addresses in the order given, and the GetProfileRequest is
        // the handshake the link writes after connecting.
        link.connect(new EndpointProvider(endpoints), new GetProfileRequest("main-1", "imei-1", "2.5.3.11", null));
    }

    private String address() {
        return "127.0.0.1:" + server.getPort();
    }

    private static <T> ArrayList<T> route(String payload, ApiRequest prototype) {
        final ArrayList<T> found = new ArrayList<>();
        // register returns something dispatch can be called on, so the chain dispatches with this
        // one handler; a payload without this message type leaves the list empty.
        new RequestQueue().register(prototype, new RequestQueue.Callback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(ApiRequest request) {
                // The cast assumes the caller's T is the class of the prototype it passed; a
                // mismatch only fails later, at the caller.
                found.add((T) request);
            }
        }).dispatch(payload);
        return found;
    }

    private String nextAnswer() throws InterruptedException {
        // Five seconds bound each wait, so a missing answer fails the test instead of hanging it.
        String answer = answers.poll(5, TimeUnit.SECONDS);
        assertNotNull("no answer", answer);
        return answer;
    }

    @Test
    public void handshakeIsAnswered() throws Exception {
        connect(address());
        assertEquals(Integer.valueOf(0), statuses.poll(5, TimeUnit.SECONDS));
        ArrayList<DeviceServerRequest> servers = route(nextAnswer(), new DeviceServerRequest());
        assertEquals(1, servers.size());
        assertEquals(1L, servers.get(0).getOrgId());
        assertEquals(address(), servers.get(0).getServerAddresses()[0]);
    }

    @Test
    public void commandReplyReachesTheHandler() throws Exception {
        connect(address());
        nextAnswer();
        // send returns true when the payload was handed to the link; the same reply is then routed
        // twice, once per message type, because it carries both the session parameters and the
        // command result.
        assertTrue(link.send(new SetParkingRequest(2).getPayload()));
        String reply = nextAnswer();
        ArrayList<SessionParam> sessions = route(reply, new SessionParam());
        assertEquals(Long.valueOf(2), sessions.get(0).getAreaId());
        ArrayList<CommandResult> results = route(reply, new CommandResult());
        assertEquals("set-parking", results.get(0).getCmdName());
        assertEquals(1, results.get(0).getOk());
    }

    @Test
    public void pushIsAcknowledgedAndDelivered() throws Exception {
        connect(address());
        nextAnswer();
        // push returns the id of the pushed message; the same id must come back in the server's
        // acks queue, after the text has reached onRequest.
        int id = server.push("msg Go to the station");
        String pushed = requests.poll(5, TimeUnit.SECONDS);
        assertNotNull(pushed);
        ArrayList<MessageRequest> messages = route(pushed, new MessageRequest());
        assertEquals("Go to the station", messages.get(0).getText());
        assertEquals(Integer.valueOf(id), server.acks.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void droppedLinkIsReportedAndRetried() throws Exception {
        // With auto-reconnect on, the drop is reported as 1, followed by a new connection (0) and
        // a fresh handshake answer.
        link.setAutoReconnect(true);
        connect(address());
        assertEquals(Integer.valueOf(0), statuses.poll(5, TimeUnit.SECONDS));
        nextAnswer();
        server.dropClients();
        assertEquals(Integer.valueOf(1), statuses.poll(5, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(0), statuses.poll(5, TimeUnit.SECONDS));
        assertTrue(nextAnswer().contains("obj-device-server"));
    }

    @Test
    public void unreachableEndpointsAreSkippedThenReported() throws Exception {
        // Starting and stopping a server yields a loopback port that nothing listens on.
        DispatchServer closed = DispatchServer.start(0);
        String dead = "127.0.0.1:" + closed.getPort();
        closed.stop();
        connect(dead, address());
        // Status 0, with the dead address listed first, shows the link moved on to the next
        // endpoint.
        assertEquals(Integer.valueOf(0), statuses.poll(5, TimeUnit.SECONDS));
        nextAnswer();
        link.stop();

        // A new link with only the dead address has no endpoint left to try, and the test expects
        // status 2 for that.
        link = new ConnectionManager(this, this);
        connect(dead);
        Integer status = statuses.poll(5, TimeUnit.SECONDS);
        // The stopped link's reader may still report its own loss (1) before the new link's 2.
        if (Integer.valueOf(1).equals(status))
            status = statuses.poll(5, TimeUnit.SECONDS);
        assertEquals(Integer.valueOf(2), status);
    }
}
