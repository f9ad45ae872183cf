/*
 * Logs a driver in to the server and reports progress to a Handler as integer codes. start
 * connects to the driver's login endpoints with a profile request, and both answers and
 * server-initiated requests go to login. login rewrites server addresses when a server ip and port
 * are configured, then dispatches the reply. The dispatch stores SMS settings, the main device id,
 * per-organization server entries and update info on the driver. The driver and the handler are
 * held weakly, so a collected handler just stops receiving codes. Codes sent are 4 on connection
 * error, 2 after ObjZeroParams, 1 when server entries arrived, and then 6 or 5 depending on
 * hasUpdates.
 */
package app.driver.common;

import android.os.Handler;
import android.util.Log;

import est.connection.ConnectionManager;
import est.connection.contract.ConnectionListener;
import est.connection.contract.MessageHandler;
import est.connection.messages.ApiRequest;
import est.connection.routing.RequestQueue;
import est.driver.ESTApp;
import est.driver.json.DeviceServerRequest;
import est.driver.json.GetProfileRequest;
import est.driver.json.MainIdRequest;
import est.driver.json.ObjUpdate;
import est.driver.json.ObjZeroParams;
import est.driver.user.Driver;
import est.driver.utils.DriverProperties;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ServerLogin implements ConnectionListener, MessageHandler {
    private WeakReference<Handler> handlerRef;
    ConnectionManager client = null;
    public ObjUpdate serverInfo = null;
    /**
     * False until an answer has been parsed; while false, status 1 counts as a connection error.
     */
    boolean busy = false;
    boolean hasUpdates = false;
    private WeakReference<Driver> userRef;

    public ServerLogin(Driver driver) {
        this.userRef = new WeakReference<>(driver);
        this.client = new ConnectionManager(this, this);
    }

    private void sendMessage(int updateState) {
        if (this.handlerRef != null) {
            Handler handler = this.handlerRef.get();
            if (handler != null) {
                handler.sendEmptyMessage(updateState);
            }
        }
    }

    public void start(Handler handler) {
        this.handlerRef = new WeakReference<>(handler);
        // The driver must still be reachable here, because user is used without a null check.
        Driver user = this.userRef.get();
        // Reset so a new login starts without the previous update info.
        this.serverInfo = null;
        this.busy = false;
        GetProfileRequest request = new GetProfileRequest(user.getDeviceId2(), user.getImei(), ESTApp.instance.getAppVersionName(), null);
        this.client.connect(user.getLoginEndpoints(), request);
    }

    @Override
    public void onStatus(int i) {
        if (i == 0) {
            return;
        }
        // Status 2 always reports code 4; status 1 does so only before any answer has been parsed;
        // status 0 is ignored.
        if ((i == 1 && !this.busy) || i == 2) {
            sendMessage(4);
        }
    }

    @Override
    public void onAnswer(String str) {
        login(str);
    }

    @Override
    public void onRequest(String str) {
        login(str);
    }

    public void login(String str) {
        final String response = patchServerAddress(str);
        final Driver user = this.userRef.get();
        if (user != null) {
            final HashMap<Long, DeviceServerRequest> serverMap = new HashMap<>();
            // Both flags are reset for each answer, and busy now marks that an answer has been
            // parsed.
            this.hasUpdates = false;
            this.busy = true;
            new RequestQueue().register(new ObjZeroParams(), new RequestQueue.Callback() {
                @Override
                public void onResponse(ApiRequest apiRequest) {
                    ObjZeroParams objZeroParams = (ObjZeroParams) apiRequest;
                    user.orderState.smsAddress = objZeroParams.getSms();
                    user.orderState.smsKey = objZeroParams.getSmsKey();
                    user.orderState.smsKeyCount = 0;
                    // The sms fields are set, then saved.
                    user.orderState.commit();
                    // hasUpdates is true when the noProfile flag is 1, which selects code 6
                    // instead of 5 below.
                    ServerLogin.this.hasUpdates = objZeroParams.getNoProfile() == 1;
                    ServerLogin.this.sendMessage(2);
                }
            }).register(new DeviceServerRequest(), new RequestQueue.Callback() {
                @Override
                public void onResponse(ApiRequest apiRequest) {
                    DeviceServerRequest deviceServerRequest = (DeviceServerRequest) apiRequest;
                    // Keyed by organization id, so a later entry for the same organization
                    // replaces an earlier one.
                    serverMap.put(deviceServerRequest.getOrgId(), deviceServerRequest);
                }
            }).register(new MainIdRequest(), new RequestQueue.Callback() {
                @Override
                public void onResponse(ApiRequest apiRequest) {
                    MainIdRequest mainIdRequest = (MainIdRequest) apiRequest;
                    if (mainIdRequest.getMainId() != null) {
                        user.saveDeviceId(mainIdRequest.getMainId());
                    }
                }
            }).register(new ObjUpdate(), new RequestQueue.Callback() {
                @Override
                public void onResponse(ApiRequest apiRequest) {
                    ServerLogin.this.serverInfo = (ObjUpdate) apiRequest;
                }
            }).dispatch(response);
            // Called with the collected map even when no server entries arrived.
            user.credentials.replaceProfiles(serverMap);
            if (serverMap.size() > 0) {
                sendMessage(1);
            }
            if (this.hasUpdates) {
                sendMessage(6);
            } else {
                sendMessage(5);
            }
        }
    }

    private String patchServerAddress(String response) {
        Driver user = this.userRef.get();
        boolean patched = false;
        DriverProperties pl = Driver.propertiesLoader;
        // The response is rewritten only when both the ip and the port are set.
        if (!(pl.getServerIp() == null || pl.getServerPort() == null)) {
            patched = true;
        }
        if (patched) {
            Log.i("anddr", "propertiesLoader.getDeviceServerIP()=" + pl.getServerIp());
            Log.i("anddr", "propertiesLoader.getDeviceServerPort()=" + pl.getServerPort());
            // Each server address list becomes one entry whose port is written twice.
            response = response.replaceAll("\"server-addr\":\\[\".*?\"\\]", "\"server-addr\":[\"" + pl.getServerIp() + ":" + pl.getServerPort() + ":" + pl.getServerPort() + "\"]");
        }
        return response;
    }
}
