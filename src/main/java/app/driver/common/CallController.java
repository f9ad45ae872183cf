/*
 * Fetches a driver's call list from a device server and reports either the list or an error to a
 * CallListener. connect stores the listener and registers reply handlers, then opens the
 * connection with a callsign list request. The first answer is dispatched through the request
 * queue, which fills calls and may record an error. The state field orders these steps and stops a
 * second answer or a late status from reporting again. connect must run before onStatus or
 * onAnswer, which use the listener it stores.
 */
package app.driver.common;

import est.connection.ConnectionManager;
import est.connection.contract.ConnectionListener;
import est.connection.contract.MessageHandler;
import est.connection.contract.SocketTransport;
import est.connection.endpoint.EndpointProvider;
import est.connection.messages.ApiRequest;
import est.connection.routing.RequestQueue;
import est.driver.ESTApp;
import est.driver.json.CallsignInfoRequest;
import est.driver.json.CallsignListRequest;
import est.driver.json.CommandResult;
import est.driver.json.DeviceServerRequest;
import est.driver.plus.R;
import est.driver.user.Driver;

import java.io.Serializable;
import java.util.LinkedList;

public class CallController implements ConnectionListener, MessageHandler {
    public interface CallListener {
        void onCallError(String s);
        void onCallsLoaded(LinkedList<CallEntry> list);
    }

    /**
     * A serializable pair of a callsign name and a long value.
     */
    public static class CallEntry implements Serializable {
        public String name;
        public long time;

        public CallEntry(String str, long j) {
            this.name = str;
            this.time = j;
        }
    }

    ConnectionManager client;
    CallListener listener;
    /**
     * 0 before connect, 1 while waiting for the first answer, 2 while that answer is dispatched, 3
     * after an error; onAnswer acts only in state 1.
     */
    private int state = 0;
    RequestQueue requestQueue = new RequestQueue();
    LinkedList<CallEntry> calls = new LinkedList<>();

    @Override
    public void onStatus(int i) {
        // Status 2 always reports an error; status 1 reports one only before an answer has been
        // dispatched (state 0 or 1).
        if (i == 2 || (i == 1 && state < 2)) {
            this.listener.onCallError(ESTApp.instance.getString(R.string.cls_badconnect));
            this.state = 3;
        }
    }

    public void connect(CallListener callListener, DeviceServerRequest deviceServerRequest, Driver driver) {
        connect(callListener, deviceServerRequest, driver, null);
    }

    public void connect(CallListener callListener, DeviceServerRequest deviceServerRequest, Driver driver, SocketTransport socketTransport) {
        state = 1;
        this.listener = callListener;
        // A CommandResult whose ok is not 1 reports its message and sets state 3, which keeps
        // onAnswer from delivering the list afterwards.
        requestQueue.register(new CommandResult(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                CommandResult commandResult = (CommandResult) apiRequest;
                if (commandResult.getOk() != 1) {
                    CallController.this.listener.onCallError(commandResult.getErrorMessage());
                    CallController.this.state = 3;
                }
            }
        }).register(new CallsignInfoRequest(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest apiRequest) {
                CallsignInfoRequest callsignInfoRequest = (CallsignInfoRequest) apiRequest;
                // Each CallsignInfoRequest in the reply appends one entry, with the driver id
                // stored in the time field.
                CallController.this.calls.add(new CallEntry(callsignInfoRequest.getCallsignName(), callsignInfoRequest.getDriverId()));
            }
        });
        // This object is both the connection listener and the message handler; socketTransport is
        // null when the three-argument overload is used.
        this.client = new ConnectionManager(this, this, socketTransport);
        this.client.connect(new EndpointProvider(deviceServerRequest.getServerAddresses()), new CallsignListRequest(driver.getImei(), driver.getDeviceId2(), deviceServerRequest.getOrgId()));
    }

    @Override
    public void onAnswer(String str) {
        if (this.state == 1) {
            // State moves to 2 before dispatch so that a failing CommandResult callback can set 3
            // during dispatch, and the check below then sees it.
            this.state = 2;
            this.requestQueue.dispatch(str);
            if (this.state == 2) {
                // An empty result is reported as the "no calls" error instead of an empty
                // onCallsLoaded.
                if (this.calls.size() == 0) {
                    this.listener.onCallError(ESTApp.instance.getString(R.string.cls_nocalls));
                    this.state = 3;
                    return;
                }
                this.listener.onCallsLoaded(this.calls);
            }
        }
    }

    @Override
    public void onRequest(String str) {
    }
}
