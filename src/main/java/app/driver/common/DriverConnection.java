/*
 * Keeps the driver app's session with a dispatch server. A ConnectionManager is opened with either
 * a login or an organization init request, and every incoming JSON text goes through RequestQueue
 * routers that update the weakly held Driver and post integer codes to the owner's Handler.
 * Replies to login or init pass through outboundRouter first and then inboundRouter; all other
 * traffic passes through inboundRouter only. Commands go out through sendCommand, which keeps a
 * PendingRequest keyed by command name until a CommandResult with that name arrives, a one-minute
 * timer fires, or the link goes down and every waiting callback fails. After an accepted init, the
 * next SessionParam finishes setup by syncing personal data and asking for cars, referrals and
 * unread refcode usage.
 */
package app.driver.common;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Address;
import est.auth.Responses.CarInfo;
import est.auth.Responses.City;
import est.auth.Responses.Organization;
import est.auth.Responses.PaymentRequest;
import est.auth.callbacks.NavigationCallback;
import est.auth.callbacks.StatusCallback;
import est.connection.ConnectionManager;
import est.connection.endpoint.EndpointProvider;
import est.connection.contract.ConnectionListener;
import est.connection.contract.MessageHandler;
import est.connection.messages.ApiRequest;
import est.connection.routing.RequestQueue;
import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.user.Driver;
import est.driver.json.AddCar;
import est.driver.json.AddCarRequest;
import est.driver.json.AddServicePropertiesRequest;
import est.driver.json.AddServicesRequest;
import est.driver.json.AdcRequest;
import est.driver.json.BlankRequest;
import est.driver.json.CardCommissionRequest;
import est.driver.json.CarsRequest;
import est.driver.json.CommandResult;
import est.driver.json.CurrencyRequest;
import est.driver.json.DeleteMessagesRequest;
import est.driver.json.DeviceServerRequest;
import est.driver.json.DriverCar;
import est.driver.json.DriverInfo2;
import est.driver.json.DriverInfoResponse;
import est.driver.json.DriverSession;
import est.driver.json.DrvPayment;
import est.driver.json.GetCarsRequest;
import est.driver.json.GetDriverInfoRequest;
import est.driver.json.GetReferralsRequest;
import est.driver.json.GpsTraceRequest;
import est.driver.json.JavaServerInfoRequest;
import est.driver.json.LineTypeRequest;
import est.driver.json.LoginRequest;
import est.driver.json.LogoffRequest;
import est.driver.json.MessageRequest;
import est.driver.json.NdaRequest;
import est.driver.json.OrderRequest;
import est.driver.json.PaymentHistoryRequest;
import est.driver.json.PaymentToAccountBalanceRequest;
import est.driver.json.PdaOrderAccessibilityRequest;
import est.driver.json.PersonReferrals;
import est.driver.json.ReadRefcodeUsageRequest;
import est.driver.json.RefcodeUsage;
import est.driver.json.ReferenceAreaRequest;
import est.driver.json.ReferenceRateRequest;
import est.driver.json.ReferenceTariffRequest;
import est.driver.json.RivRequest;
import est.driver.json.RouteRequest;
import est.driver.json.SellShiftRequest;
import est.driver.json.SessionParam;
import est.driver.json.SettlementBorder;
import est.driver.json.SetOptionRequest;
import est.driver.json.Shift;
import est.driver.json.ShiftDelete;
import est.driver.json.UnreadRefcodeUsageRequest;
import est.driver.json.UpdateCarRequest;
import est.driver.json.UpdateDriverInfoRequest;
import est.driver.json.ZeroConfig;
import est.driver.json.InitRequest;
import est.driver.json.offer.OrderCancel;
import est.driver.json.offer.OrderOffer;
import est.driver.json.offer.OrderTimeout;
import est.driver.frag.BaseFragment;
import app.driver.frag.DriverCardPagerFragment;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The transport is built with this object as both of its listeners, so onStatus, onAnswer and
 * onRequest are all called back here, possibly from threads other than the owner's.
 */
public class DriverConnection implements ConnectionListener, MessageHandler {
    /**
     * Stays null until one of the connect methods runs, and reset sets it back to null.
     * sendCommand uses it without a null check once isConnected is true.
     */
    private ConnectionManager transport = null;
    /**
     * Chooses the code sent when the link goes down: true after reset gives 102, false gives 101.
     * Both connect methods clear it only after their own reset call.
     */
    boolean manualClose = false;
    /**
     * Set by checkDriverInfoChanged when the saved profile differs from the server's driver data.
     * The SessionParam handler reads it after init, and the DriverInfoResponse handler reads it
     * right away.
     */
    boolean driverInfoChanged = false;
    /**
     * Raised when the auth profile is not yet saved but the server holds complete driver data. It
     * is acted on only while an init is being finished.
     */
    boolean pendingPersonUpdate = false;
    /**
     * True when the auth client's city differs from the driver's city on the server.
     * sendDriverInfoAsync clears it once it writes the new city id.
     */
    boolean cityChanged = false;
    /**
     * Set on an accepted init reply and cleared by the first SessionParam that follows, so the
     * setup after init runs once per init.
     */
    boolean initInProgress = false;
    boolean hasPendingChange = false;
    /**
     * Together with driver and initCode, this keeps the last init arguments so connectOrganization
     * can be repeated after a token refresh or a logoff. The driver field is separate from
     * driverRef.
     */
    Organization organization = null;
    Driver driver = null;
    String initCode = null;
    /**
     * Replaced in place by the PaymentHistoryRequest handler. getPayments hands out this same
     * list, so callers see it change.
     */
    private ArrayList<DrvPayment> payments = new ArrayList<DrvPayment>();


    /**
     * Moves to 1 when the transport reports state 0, to 2 when a login or init is accepted, and
     * back to 0 on a down status or on reset.
     */
    private int connectionState = 0;
    /**
     * Filled by the ReferenceAreaRequest handler only while handleLoginResponse runs, and then
     * handed to the driver's tariff cache.
     */
    private LinkedList<ReferenceAreaRequest> regions = new LinkedList();

    /**
     * Serves as its own lock, because transport callbacks, timer threads and callers of
     * sendCommand all touch it.
     */
    private final LinkedList<PendingRequest> pendingRequests = new LinkedList();


    /**
     * Raised by inbound handlers during a single dispatch. processMessage clears them before the
     * dispatch and turns them into owner codes after it.
     */
    boolean carsChanged = false, referralsChanged = false, errorFlag = false, tripFlag = false,
            shiftFlag = false, statusFlag = false;

    /**
     * inboundRouter handles every message, while outboundRouter sees only login or init replies.
     * Both are rebuilt on each connect and the handlers are registered again.
     */
    RequestQueue inboundRouter = new RequestQueue();
    RequestQueue outboundRouter = new RequestQueue();

    /**
     * Weak references keep this connection from holding the handler or the Driver alive. Once
     * either has been collected, notifications and handler bodies become no-ops.
     */
    WeakReference<Handler> handlerRef;
    WeakReference<Driver> driverRef;

    public DriverConnection(Handler parent, Driver driver) {
        handlerRef = new WeakReference<Handler>(parent);
        driverRef = new WeakReference<Driver>(driver);
    }

    // Codes are message "what" values understood by the owner's handler
    void notifyOwner(int code) {
        Handler handler = handlerRef.get();
        if (handler != null) {
            handler.sendEmptyMessage(code);
        } else {
            // The code is dropped, not queued, so nothing is delivered once the handler is gone.
            Log.d("anddr", "notifyOwner NULL " + code);
        }
    }

    /**
     * Posts a Message carrying what, arg1 and arg2 as its obj, with arg2 of the Message set to 0.
     * The login result uses what 0, with the ok flag in arg1 and the server's error text as obj.
     */
    public void sendMessageWithArgs(int what, int arg1, String arg2) {
        Handler handler = handlerRef.get();
        if (handler != null)
            handler.sendMessage(Message.obtain(handler, what, arg1, 0, arg2));
    }

    /**
     * Only state 2 allows sendCommand to send. A linked but not yet accepted session still counts
     * as not connected.
     */
    public boolean isConnected() {
        // 2 means the login or init has been accepted, 1 means linked but not logged in, and
        // 0 means down.
        return connectionState == 2;
    }

    /**
     * A non-null transport means a connect has begun, not that the server accepted the login.
     */
    public boolean isTransportReady() {
        return transport != null;
    }

    /**
     * The timer runs ReferralRefreshTask, which only asks for referrals, and only while connected.
     */
    protected Timer heartbeatTimer;
    protected ReferralRefreshTask heartbeatTask;

    /**
     * Cancels any earlier timer first, so repeated link-up reports don't stack tasks. A cancelled
     * Timer can't be reused, so a new Timer and task are made each time. The first run comes after
     * 180000 ms (3 minutes) and then again every 180000 ms.
     */
    private void startHeartbeat() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
        }

        heartbeatTimer = new Timer();
        heartbeatTask = new ReferralRefreshTask();
        heartbeatTimer.schedule(heartbeatTask, 3 * 60 * 1000, 3 * 60 * 1000);
    }

    /**
     * The cancelled timer stays in the field. startHeartbeat replaces it rather than reusing it.
     */
    private void stopHeartbeat() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer.purge();
        }
    }

    /**
     * State 0 means the link is up but not logged in. States 1 and 2 both mean it is down, and
     * state 2 may also restart the link; any other value is ignored. On a down status the steps
     * run in order: stop the heartbeat, send 101 or 102, fail every pending callback, send code 1,
     * and possibly reconnect.
     */
    @Override
    public void onStatus(int state) {
        if (state == 0) {
            connectionState = 1;
            startHeartbeat();
        } else if (state == 1 || state == 2) {
            stopHeartbeat();
            connectionState = 0;
            if (manualClose) {
                notifyOwner(102);
            } else {
                notifyOwner(101);
            }
            // connectionState is already 0 at this point, so a callback that retries through
            // sendCommand gets onFailure at once instead of adding a new entry to the list being
            // cleared. Java monitors are reentrant, so that nested call does not deadlock.
            synchronized (pendingRequests) {
                for (PendingRequest pr : pendingRequests) {
                    if (pr.callback != null) {
                        pr.callback.onFailure();
                    }
                    // Cancelling the timer keeps the one-minute timeout from firing later for a
                    // request that has already failed.
                    pr.cancelTimeout();
                }
                pendingRequests.clear();
            }
            notifyOwner(1);

            Driver driver = null;
            if (driverRef != null) driver = driverRef.get();

            // Only state 2, a live driver and reconnection enabled on that driver restart the
            // link. The 500 ms sleep blocks the thread that delivered the status.
            if (state == 2 && driver != null && driver.isReconnectionActive()) {
                synchronized (this) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                }
                // reset may have cleared the transport during the pause, hence the null check
                // before start.
                if (transport != null) transport.start();
            }
        }
    }

    /**
     * Ends the session from this side and clears the remembered init arguments and change flags.
     * manualClose is set before the transport stops, so a down status caused by stopping is
     * reported as 102. Both connect methods and a refused login call it.
     */
    public void reset() {
        stopHeartbeat();
        manualClose = true;
        connectionState = 0;
        cityChanged = false;
        driverInfoChanged = false;
        pendingPersonUpdate = false;
        hasPendingChange = false;
        organization = null;
        driver = null;
        initCode = null;
        if (transport != null) {
            transport.stop();
            transport = null;
        }
        notifyOwner(102);
    }

    /**
     * Without an active profile nothing is sent and the owner gets no code.
     */
    public void connectForDriver(Driver driver) {
        DeviceServerRequest config = driver.credentials.getActiveProfile();
        if (config == null) {
            return;
        } else {
            connectWithConfig(config, driver);
        }
    }

    /**
     * Builds a fresh session for an organization: reset, new routers and handlers, a new
     * transport, then the init request. Each Address becomes "host:port"; for example, host "srv"
     * and port 5000 give "srv:5000". Auto reconnect is set here only when the driver asks for it,
     * but an accepted reply turns it on anyway.
     */
    public void connectOrganization(Organization org, Driver driver, String code) {
        reset();

        // This must follow reset, which sets manualClose to true.
        manualClose = false;
        inboundRouter = new RequestQueue();
        outboundRouter = new RequestQueue();
        registerHandlers();
        registerResponseHandlers();
        transport = new ConnectionManager(this, this);
        if (driver.isReconnectionActive()) {
            transport.setAutoReconnect(true);
        }

        List<Address> addresses = org.getAddresses();
        String[] endPoints = new String[addresses.size()];
        for (int i = 0; i < addresses.size(); i++) {
            Address addr = addresses.get(i);
            endPoints[i] = addr.getHost() + ":" + addr.getPort();
        }
        EndpointProvider provider = new EndpointProvider(endPoints);
        InitRequest request = new InitRequest(org, driver, code);


        // These are stored after reset, which nulls them, and before connect, so reply handlers
        // can repeat this same init later.
        organization = org;
        this.driver = driver;
        initCode = code;

        if (transport != null) {
            transport.connect(provider, request);
        }
    }


    /**
     * Same sequence as connectOrganization, but it uses a login request and the config's server
     * list. organization, driver and initCode stay null, so retry paths that need them only print
     * an error.
     */
    public void connectWithConfig(DeviceServerRequest config, Driver driver) {
        reset();

        manualClose = false;
        inboundRouter = new RequestQueue();
        outboundRouter = new RequestQueue();
        registerHandlers();
        registerResponseHandlers();
        transport = new ConnectionManager(this, this);
        if (driver.isReconnectionActive()) {
            transport.setAutoReconnect(true);
        }

        EndpointProvider provider = new EndpointProvider(config.getServerAddresses());
        LoginRequest request = new LoginRequest(config, driver);
        transport.connect(provider, request);
    }


    /**
     * The command is found by plain text matching, so the JSON must contain "cmd-name":"login" or
     * "cmd-name":"init" with no spaces. A reply written differently goes to processMessage alone
     * and skips the outbound handlers.
     */
    @Override
    public void onAnswer(String payload) {
        if (payload.contains("\"cmd-name\":\"login\"") || payload.contains("\"cmd-name\":\"init\"")) {
            handleLoginResponse(payload);
        } else {
            processMessage(payload);
        }
    }

    /**
     * Order matters here. The regions list is cleared, the outbound router then fills it through
     * the ReferenceAreaRequest handler, and only after that is it handed to the driver. If the
     * driver has been collected, the method returns and the reply is never processed further.
     */
    private void handleLoginResponse(String payload) {
        // The list is cleared first so areas from an earlier login are not merged with the new
        // ones.
        regions.clear();

        Driver driver = driverRef.get();

        if (driver == null) return;
        driver.suspend();

        // Outbound handlers run first, so connectionState, driverData and the area list are set
        // before the inbound handlers see the same payload. CarsRequest has a handler in both
        // routers, so cars in a login reply are loaded and reported with code 20 by each.
        outboundRouter.dispatch(payload);

        // With no areas in the reply, the cached groups stay as they were and code 5 is not sent.
        if (regions.size() > 0) {
            driver.tariffCache.setGroups(regions);
            notifyOwner(5);
        }
        processMessage(payload);
    }


    /**
     * Messages the server sends on its own go down the same path as ordinary answers.
     */
    @Override
    public void onRequest(String message) {
        processMessage(message);
    }

    /**
     * Codes go out in a fixed order after dispatch. A message that changes only cars gives 6 and
     * then 103; one that changes cars and hits an error gives 6, 19 and then 103.
     */
    void processMessage(String msg) {
        carsChanged = false;
        referralsChanged = false;
        errorFlag = false;
        tripFlag = false;
        shiftFlag = false;
        statusFlag = false;
        inboundRouter.dispatch(msg);
        if (carsChanged || referralsChanged) {
            notifyOwner(6);
        }
        if (errorFlag) {
            notifyOwner(19);
        }
        if (statusFlag) {
            notifyOwner(8);
        }
        if (shiftFlag) {
            notifyOwner(18);
        }
        if (tripFlag) {
            notifyOwner(9);
        }
        if (carsChanged) {
            notifyOwner(103);
        }
        if (referralsChanged) {
            notifyOwner(104);
        }
    }


    private void registerHandlers() {
        // Line type 4 ignores the addOrUpdate result: advanceLastOrder returning false gives code
        // 8, and true gives code 18. Other types set carsChanged for type 1 or referralsChanged
        // for type 2 when addOrUpdate succeeds. Any failed addOrUpdate of a non-4 type gives code
        // 19, and other successful types give nothing.
        inboundRouter.register(new OrderRequest(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest req) {
                OrderRequest msg = (OrderRequest) req;
                Driver driver = driverRef.get();
                if (driver == null) return;
                boolean result = driver.orderQueue.addOrUpdate(msg, driver);
                if (msg.getLineType() == 4) {
                    if (!driver.orderQueue.advanceLastOrder()) {
                        statusFlag = true;
                    } else {
                        shiftFlag = true;
                    }
                } else if (result) {
                    if (msg.getLineType() == 1) {
                        carsChanged = true;
                    } else if (msg.getLineType() == 2) {
                        referralsChanged = true;
                    }
                } else {
                    errorFlag = true;
                }
            }
        }).register(new CommandResult(), new RequestQueue.Callback() {
            // The answer is matched by command name alone, against the first entry in list order.
            // With two "shift-begin" requests outstanding, the first answer goes to the older one.
            // Removing inside the loop is followed at once by break, so iteration never continues
            // over the changed list.
            @Override
            public void onResponse(ApiRequest req) {
                CommandResult result = (CommandResult) req;
                String cmdName = result.getCmdName();
                // Without a name nothing is matched, and the waiting entry stays until its timer
                // or a disconnect.
                if (cmdName == null) return;
                ResponseCallback callback = null;
                // Match the answer to the request that is waiting for it
                synchronized (pendingRequests) {
                    for (PendingRequest pr : pendingRequests) {
                        if (cmdName.equals(pr.requestId)) {
                            callback = pr.callback;
                            pendingRequests.remove(pr);
                            pr.cancelTimeout();
                            break;
                        }
                    }
                }
                // After a shift start or a parking change, the parking filter saved for this driver
                // (FilterSettings) is compared with the session's. If they differ, option 1022 is
                // sent with the saved one. Its result is ignored, so a failed option leaves the
                // server's filter unchanged.
                if ((result.getCmdName().equals("shift-begin") || result.getCmdName().equals("set-parking"))
                        && ESTApp.instance != null && ESTApp.instance.user != null
                        && ESTApp.instance.user.driverState != null && ESTApp.instance.user.driverState.driverData != null) {
                    // The driver id is set first so that hasFilter and loadFilter read the entry
                    // saved for that driver.
                    ESTApp.instance.profileStore.setFilterIndex(ESTApp.instance.user.driverState.driverData.getDriverId());
                    if (ESTApp.instance.profileStore.hasFilter()) {
                        long currentParkingId = ESTApp.instance.user.driverState.getPriority();
                        long selectedParkingId = ESTApp.instance.profileStore.loadFilter();
                        if (currentParkingId != selectedParkingId) {
                            // The saved id is sent as its decimal text; for example, 57 becomes
                            // "57".
                            SetOptionRequest option = new SetOptionRequest(1022L, "" + selectedParkingId);
                            // This goes through the app-wide organizationController rather than
                            // this object. It still ends up in sendCommand, which fails at once
                            // when that connection is not connected.
                            ESTApp.instance.organizationController.sendCommand(option, new ResponseCallback() {
                                @Override
                                public void onFailure() {
                                }

                                @Override
                                public void onResponse(CommandResult response) {
                                }
                            });
                        }
                    }
                }
                // The callback runs outside the lock, after the filter step, on whatever thread
                // delivered the message.
                if (callback != null) {
                    callback.onResponse(result);
                }
            }
        }).register(new JavaServerInfoRequest(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest msg) {
                // Do nothing
            }
        });

        // The status is applied on every SessionParam, but the setup after init runs only for the
        // first one after an accepted init. Personal data waiting to be pushed to the profile
        // wins; otherwise a city or personal data change is sent to the server, and the
        // organization is reinitialized once that succeeds.
        inboundRouter.register(new SessionParam(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest req) {
                SessionParam msg = (SessionParam) req;
                Driver driver = driverRef.get();
                if (driver == null) return;
                driver.driverState.setStatus(msg);

                if (initInProgress) {
                    initInProgress = false;
                    if (driver.driverState != null && driver.driverState.driverData != null
                            && (cityChanged || driverInfoChanged || pendingPersonUpdate)) {
                        if (pendingPersonUpdate) {
                            DriverInfo2 driverInfo = driver.driverState.driverData.getDriverInfo();
                            updatePersonInfo(driverInfo);
                            pendingPersonUpdate = false;
                            refreshAfterInit();
                        } else {
                            // A status of 0 or more drops the city change, so only changed
                            // personal data triggers an update; for example, status -1 keeps
                            // cityChanged as it was.
                            if (msg.getDriverStatus() >= 0) {
                                cityChanged = false;
                            }
                            if (cityChanged || driverInfoChanged) {
                                driverInfoChanged = false;
                                DriverInfo2 driverInfo = driver.driverState.driverData.getDriverInfo();
                                sendDriverInfoAsync(driverInfo, new ResponseCallback() {
                                    @Override
                                    public void onResponse(final CommandResult response) {
                                        if (response.getOk() != 1) {
                                            System.out.println("checkAndUpdateDriverInfo err-code " + response.getErrorCode());
                                        } else {
                                            // The qualified driver is the stored init argument,
                                            // not the local Driver from driverRef.
                                            if (organization != null && DriverConnection.this.driver != null && initCode != null) {
                                                // Both outcomes of the logoff lead to a new init, so
                                                // a failed logoff still reinitializes.
                                                // connectOrganization first calls reset, which stops
                                                // this transport.
                                                sendCommand(new LogoffRequest(0), new ResponseCallback() {
                                                    @Override
                                                    public void onResponse(CommandResult response) {
                                                        connectOrganization(organization, DriverConnection.this.driver, initCode);
                                                    }

                                                    @Override
                                                    public void onFailure() {
                                                        connectOrganization(organization, DriverConnection.this.driver, initCode);
                                                    }
                                                });
                                            } else {
                                                System.out.println("checkAndUpdateDriverInfo lastInit error");
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure() {
                                        System.out.println("checkAndUpdateDriverInfo onRequestError");
                                    }
                                });
                            } else {
                                refreshAfterInit();
                            }
                        }
                    } else {
                        refreshAfterInit();
                    }
                }


                // Code 4 is sent for every SessionParam, whether or not setup after init ran.
                notifyOwner(4);
                if (msg.getOrgLock() != null) {
                    notifyOwner(13);
                }

                if (msg.getDate() != null) {
                    notifyOwner(27);
                }

                // ESTApp.instance is dereferenced here without a null check, unlike
                // refreshAfterInit.
                if (ESTApp.instance.navigator != null) ESTApp.instance.navigator.refreshState();

            }
        });

        // A successful removal is reported as code 9 after dispatch ends. A failed one sends code
        // 7 immediately, ahead of any codes processMessage sends.
        inboundRouter.register(new LineTypeRequest(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest req) {
                Driver driver = driverRef.get();
                if (driver == null) return;
                if (driver.orderQueue.removeOrders((LineTypeRequest) req)) {
                    tripFlag = true;
                } else {
                    notifyOwner(7);
                }
            }
        });

        // The message is queued with the app's task runner before code 21 tells the owner.
        inboundRouter.register(new MessageRequest(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest msg) {
				ESTApp.instance.taskRunner.enqueue((MessageRequest)msg);
				notifyOwner(21);
            }
        });

        // Removal gives no owner code, so any view of the messages is not told to refresh.
        inboundRouter.register(new DeleteMessagesRequest(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest msg) {
				ESTApp.instance.taskRunner.removeAll((DeleteMessagesRequest)msg);
            }
        });

        // Codes 14 and 15 tell apart the two kinds of tariff cache update.
        inboundRouter.register(new NdaRequest(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest msg) {
                Driver driver = driverRef.get();
                if (driver == null) return;
                driver.tariffCache.putItem((NdaRequest) msg);
                notifyOwner(14);
            }
        });

        inboundRouter.register(new AdcRequest(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest msg) {
                Driver driver = driverRef.get();
                if (driver == null) return;
                driver.tariffCache.putPart((AdcRequest) msg);
                notifyOwner(15);
            }
        });

        inboundRouter.register(new ReferenceTariffRequest(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest msg) {
                Driver driver = driverRef.get();
                if (driver == null) return;
                driver.setDriverInfo((ReferenceTariffRequest) msg);
                notifyOwner(22);
            }
        });

        // Shift, SellShiftRequest and ShiftDelete all end in code 11, so the owner cannot tell
        // which one arrived.
        inboundRouter.register(new Shift(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest msg) {
                Driver driver = driverRef.get();
                if (driver == null) return;
                driver.itemStore.putProfileItem((Shift) msg);
                notifyOwner(11);
            }
        });

        inboundRouter.register(new SellShiftRequest(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest msg) {
                Driver driver = driverRef.get();
                if (driver == null) return;
                driver.itemStore.putItemLink((SellShiftRequest) msg);
                notifyOwner(11);
            }
        });

        inboundRouter.register(new ShiftDelete(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest msg) {
                Driver driver = driverRef.get();
                if (driver == null) return;
                driver.itemStore.applyRemovals((ShiftDelete) msg);
                notifyOwner(11);
            }
        });

        // RivRequest and RouteRequest share code 16 even though they update different driver
        // fields.
        inboundRouter.register(new RivRequest(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest msg) {
                Driver driver = driverRef.get();
                if (driver == null) return;
                driver.routeState.applyUpdate((RivRequest) msg);
                notifyOwner(16);
            }
        });

        inboundRouter.register(new RouteRequest(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest msg) {
                Driver driver = driverRef.get();
                if (driver == null) return;
                driver.pathOrder.setPoints(((RouteRequest) msg).getCoords());
                notifyOwner(16);
            }
        });

        inboundRouter.register(new CarsRequest(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest req) {
                CarsRequest msg = (CarsRequest) req;
                Driver driver = driverRef.get();
                if (driver == null) return;
                driver.orderList.loadOrders(msg);
                notifyOwner(20);
            }
        });

        // The car list is updated without any owner code. carsChanged is not set either, so code
        // 103 is not sent.
        inboundRouter.register(new DriverCar(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest req) {
                Driver driver = driverRef.get();
                if (driver == null) return;
                DriverCar car = (DriverCar) req;
                driver.carList.addOrUpdateCar(car);
            }
        });

        // The car with the message's id is removed from the list and the whole message is kept in
        // driver.driver.
        inboundRouter.register(new AddCarRequest(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest req) {
                Driver driver = driverRef.get();
                if (driver == null) return;
                AddCarRequest cmd = (AddCarRequest) req;
                Long id = cmd.getCarId();
                driver.carList.removeCar(id);
                driver.driver = cmd;
            }
        });

        // A cancel or a timeout replaces only the snapshot's label with the server comment. Codes
        // 23, 24 and 25 tell offer, cancel and timeout apart.
        inboundRouter.register(new OrderOffer(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest req) {
                OrderOffer msg = (OrderOffer) req;
                Driver driver = driverRef.get();
                if (driver == null) return;
                driver.orderSnapshot.load(msg);
                notifyOwner(23);
            }
        });

        inboundRouter.register(new OrderCancel(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest req) {
                OrderCancel msg = (OrderCancel) req;
                Driver driver = driverRef.get();
                if (driver == null) return;
                driver.orderSnapshot.setLabel(msg.getComment());
                notifyOwner(24);
            }
        });

        inboundRouter.register(new OrderTimeout(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest req) {
                OrderTimeout msg = (OrderTimeout) req;
                Driver driver = driverRef.get();
                if (driver == null) return;
                driver.orderSnapshot.setLabel(msg.getComment());
                notifyOwner(25);
            }
        });

        inboundRouter.register(new CurrencyRequest(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest req) {
                Driver driver = driverRef.get();
                if (driver == null) return;
                driver.defaultCurrency.update((CurrencyRequest) req);
            }
        });

        inboundRouter.register(new AddServicesRequest(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest req) {
                Driver driver = driverRef.get();
                if (driver == null) return;
                driver.addressList.setAddresses(((AddServicesRequest) req).getServices());
                notifyOwner(26);
            }
        });

        inboundRouter.register(new AddServicePropertiesRequest(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest msg) {
                // Do nothing
            }
        });

        // Both referral values are overwritten on each ZeroConfig, with no owner code.
        inboundRouter.register(new ZeroConfig(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest req) {
                Driver driver = driverRef.get();
                if (driver == null) return;
                ZeroConfig cfg = (ZeroConfig) req;
                driver.refcodeUrl = cfg.getInviteUrl();
                driver.refcode = cfg.getRefcode();
            }
        });

        inboundRouter.register(new PdaOrderAccessibilityRequest(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest req) {
                Driver driver = driverRef.get();
                if (driver == null) return;
                driver.status = ((PdaOrderAccessibilityRequest) req).getPdaValue();
            }
        });

        inboundRouter.register(new PersonReferrals(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest req) {
                Driver driver = driverRef.get();
                if (driver == null) return;
                driver.setReferrals((PersonReferrals) req);
            }
        });

        // The instance made with null only serves as the registration key for this message type.
        inboundRouter.register(new RefcodeUsage(null), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest req) {
                Driver driver = driverRef.get();
                if (driver == null) return;
                RefcodeUsage notification = (RefcodeUsage) req;
                if(notification!= null){
                    driver.addNotification(notification);
                }
            }
        });

        // The list is emptied and refilled in place. No code is sent, so readers have to call
        // getPayments again to see it.
        inboundRouter.register(new PaymentHistoryRequest(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest req) {
                payments.clear();
                payments.addAll(((PaymentHistoryRequest) req).getPayments());
            }
        });

        // Change flags are recomputed from the reply. If the city or personal data differ, the
        // update goes out without a callback. A pendingPersonUpdate raised here waits for the next
        // setup after init.
        inboundRouter.register(new DriverInfoResponse(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest req) {
                Driver driver = driverRef.get();

                if (driver == null) return;

                DriverInfo2 driverInfo = ((DriverInfoResponse) req).getDriverInfo();

                checkDriverInfoChanged(driverInfo);
                if (cityChanged || driverInfoChanged) {
                    sendDriverInfo(driverInfo);
                }
            }
        });
    }

    /**
     * These handlers run only for login or init replies, and only before the inbound dispatch of
     * the same text.
     */
    private void registerResponseHandlers() {
        outboundRouter.register(new ReferenceRateRequest(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest msg) {
                Driver driver = driverRef.get();
                if (driver == null) return;
                driver.routeState.addOrUpdate((ReferenceRateRequest) msg);
                notifyOwner(2);
            }
        }).register(new GpsTraceRequest(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest msg) {
                Driver driver = driverRef.get();
                if (driver == null) return;
                driver.orderStatus = (GpsTraceRequest) msg;
            }
        }).register(new CardCommissionRequest(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest msg) {
                Driver driver = driverRef.get();
                if (driver == null) return;
                driver.activeOrder = (CardCommissionRequest) msg;
            }
        }).register(new DriverSession(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest req) {
                Driver driver = driverRef.get();
                if (driver == null) return;
                driver.driverState.driverData = (DriverSession) req;

                DriverInfo2 driverInfo = driver.driverState.driverData.getDriverInfo();

                checkDriverInfoChanged(driverInfo);

                notifyOwner(3);
            }
        }).register(new CommandResult(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest req) {
                CommandResult msg = (CommandResult) req;

                // Only an accepted login or init logs in, so a refused PIN is not saved for reconnecting.
                if (msg.getOk() == 1) {
                    // State 2 is what lets sendCommand send anything.
                    connectionState = 2;
                    notifyOwner(100);
                }
                try {
                    // Any exception while posting is swallowed, so the failure handling below
                    // still runs.
                    sendMessageWithArgs(0, msg.getOk(), msg.getErrorMessage());
                } catch (Exception exc) {
                }

                if (msg.getOk() != 1) {
                    // A failed init with error code 2 or 3 refreshes the auth token and then
                    // repeats the same init; any other init error code does nothing more. A failed
                    // reply whose command is not init resets, which sends code 102.
                    if (msg.getCmdName().equals("init")) {
                        if (msg.getErrorCode() == 2 || msg.getErrorCode() == 3) {
                            if (organization != null && driver != null && initCode != null) {
                                // Token refresh errors are ignored, and the session stays down.
                                ESTApp.instance.authClient.refreshToken(new StatusCallback() {
                                    @Override
                                    public void onSuccess(String message) {
                                        connectOrganization(organization, driver, initCode);
                                    }

                                    @Override
                                    public void onError(APIError error) {
                                    }

                                    @Override
                                    public void onFailure(APIError error) {
                                    }
                                });
                            } else {
                                System.out.println("initResult lastInit error");
                            }
                        }
                    } else {
                        reset();
                    }
                } else {
                    // Only an accepted init arms setup after init; an accepted login leaves
                    // initInProgress false. Auto reconnect is turned on after any accepted reply,
                    // even when the driver's setting was off at connect time.
                    if (msg.getCmdName().equals("init")) {
                        ESTApp.instance.navigator.refreshState();
                        initInProgress = true;
                    }
                    if (transport != null) {
                        transport.setAutoReconnect(true);
                    }
                }
            }
        }).register(new ReferenceAreaRequest(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest msg) {
                // Areas are only collected here; handleLoginResponse hands them to the tariff
                // cache once dispatch ends.
                regions.add((ReferenceAreaRequest) msg);
            }
        }).register(new CarsRequest(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest req) {
                CarsRequest msg = (CarsRequest) req;
                Driver driver = driverRef.get();
                if (driver == null) return;
                driver.orderList.loadOrders(msg);
                notifyOwner(20);
            }
        }).register(new SettlementBorder(), new RequestQueue.Callback() {
            @Override
            public void onResponse(ApiRequest msg) {
                Driver driver = driverRef.get();
                if (driver == null) return;
                driver.connection.storeBorder((SettlementBorder) msg);

            }
        });
    }

    /**
     * Sends the cars and referrals requests without waiting for either. It then asks for unread
     * refcode usage only when the auth client has a city and an organization was given. After a
     * config login the organization is null, so only the first two requests go out.
     */
    private void refreshAfterInit() {

        refreshDriverData(new ResponseCallback() {
            @Override
            public void onResponse(CommandResult response) {
                System.out.println("init onGetCars");
                if (ESTApp.instance == null) return;
                if (ESTApp.instance.navigator != null) ESTApp.instance.navigator.updateNavigationState();
            }

            @Override
            public void onFailure() {
                System.out.println("init onGetCars error");
            }
        });

        fetchReferrals(new ResponseCallback() {
            @Override
            public void onResponse(CommandResult response) {
                System.out.println("init getReferrals");
            }

            @Override
            public void onFailure() {
                System.out.println("init getReferrals error");
            }
        });

        if (ESTApp.instance.getAuthClient() == null
                || ESTApp.instance.getAuthClient().getCity() == null) return;

        if (organization == null) return;

        if (ESTApp.instance.getActivity() != null) {
            ESTApp.instance.getActivity().setPopUpShowing(false);
        }

        // setDriverLocation sends UnreadRefcodeUsageRequest with the profile id, city id and
        // organization id, in that order. A promo is shown only if the user already holds
        // notifications when the answer comes.
        setDriverLocation(
                ESTApp.instance.getAuthClient().getProfileId(),
                ESTApp.instance.getAuthClient().getCity().getCityId(),
                organization.getId(), new ResponseCallback() {
                    @Override
                    public void onResponse(CommandResult response) {
                        System.out.println("init getUnreadRefCode");
                        if (ESTApp.instance.getActivity() != null) {
                            if (ESTApp.instance.user.notifications.size() > 0) {
                                ESTApp.instance.getActivity().maybeShowPromo();
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        System.out.println("init getUnreadRefCode error");
                    }
                });
    }

    /**
     * Copies trimmed names, gender and the first 10 characters of the birth date into the auth
     * profile; for example, "1990-05-17 00:00:00" becomes "1990-05-17". First name, last name and
     * birth date must be non-null, and the birth date must have at least 10 characters. The middle
     * name may be null.
     */
    private void updatePersonInfo(DriverInfo2 driverInfo) {
        pendingPersonUpdate = false;
        PaymentRequest personInfo = ESTApp.instance.authClient.getPersonInfo();
        personInfo.setFirstName(driverInfo.getFirstName().trim());
        personInfo.setMiddleName(driverInfo.getMiddleName() != null ? driverInfo.getMiddleName().trim() : null);
        personInfo.setLastName(driverInfo.getLastName().trim());
        personInfo.setGender(driverInfo.getGender());
        String birthDate = driverInfo.getBirthDate();
        birthDate = birthDate.substring(0, 10);
        personInfo.setBirthDate(birthDate);
        ESTApp.instance.authClient.updatePerson(personInfo, new NavigationCallback() {
            @Override
            public void onFinish() {
                System.out.println("LLLLLLLLLLLLLLLL onGetIncompleteContext");
            }

            @Override
            public void onStart() {
                System.out.println("LLLLLLLLLLLLLLLL onChangePersonInfoSuccess");
            }

            @Override
            public void onError(APIError error) {
                System.out.println("LLLLLLLLLLLLLLLL onChangePersonInfoFailure");
            }

            @Override
            public void onFailure(APIError error) {
                System.out.println("LLLLLLLLLLLLLLLL onGetPersonFailure");
            }

        });
    }

    /**
     * Two branches. An unsaved profile plus complete server data raises pendingPersonUpdate only.
     * Otherwise the fields are compared: driverInfoChanged needs a saved profile and a difference
     * in names, gender or birth date, while cityChanged follows the city id alone. A null
     * driverInfo or profile leaves driverInfoChanged false and cityChanged untouched.
     */
    private void checkDriverInfoChanged(DriverInfo2 driverInfo) {
        boolean needSend = false;
        PaymentRequest personInfo = ESTApp.instance.authClient.getPersonInfo();
        if (driverInfo != null && personInfo != null) {
            if (!personInfo.isSaved() && driverInfo.hasRequiredFields()) {
                pendingPersonUpdate = true;
            } else {
                City city = ESTApp.instance.authClient.getCity();
                Date driverDriverInfoBirthDate = null;
                String tmpDriverDriverInfoBirthDateStr = driverInfo.getBirthDate();

                if (tmpDriverDriverInfoBirthDateStr != null) {
                    driverDriverInfoBirthDate = parseDateTime(tmpDriverDriverInfoBirthDateStr);
                }

                Date driverDriverInfoNewBirthDate = null;
                String tmpBirthDate = personInfo.getBirthDate();
                if (tmpBirthDate != null) {
                    driverDriverInfoNewBirthDate = parseDate(tmpBirthDate);
                }

                boolean isfirstNameChanged = !equalsOrBothEmpty(driverInfo.getFirstName(), personInfo.getFirstName());
                boolean isMiddleNameChanged = !equalsOrBothEmpty(driverInfo.getMiddleName(), personInfo.getMiddleName());
                boolean isLastNameChanged = !equalsOrBothEmpty(driverInfo.getLastName(), personInfo.getLastName());
                // When a city is known, the driver's city id must be non-null, because it is
                // unboxed here.
                boolean isCityChanged = (city != null) && (city.getMainCityId() != driverInfo.getCityId().longValue());
                boolean isGenderChanged = !equalsOrBothEmpty(driverInfo.getGender(), personInfo.getGender());
                // isSameDay returns false when either date is null, so a missing or unparsable
                // birth date on either side counts as changed.
                boolean isBirthDateChanged = !isSameDay(driverDriverInfoBirthDate, driverDriverInfoNewBirthDate);
                if (personInfo.isSaved()) {
                    if (isfirstNameChanged || isMiddleNameChanged || isLastNameChanged || isGenderChanged || isBirthDateChanged)
                        needSend = true;
                }
                cityChanged = isCityChanged;
            }
        }
        driverInfoChanged = needSend;
    }

    /**
     * The request is sent without a callback but is still kept as pending with its one-minute
     * timer.
     */
    public void sendPing() {
        if (isConnected()) {
            sendCommand(new GetDriverInfoRequest(), null);
        }
    }

    private void sendDriverInfo(DriverInfo2 driverInfo) {
        sendDriverInfoAsync(driverInfo, null);
    }

    /**
     * Overwrites the given driverInfo with the saved profile's values, so the object held in the
     * session data changes too. The city id is replaced only when cityChanged is set, and that
     * flag is cleared. Nothing is sent, and the callback is never called, if required fields are
     * missing or the app-wide connection is null.
     */
    private void sendDriverInfoAsync(DriverInfo2 driverInfo, ResponseCallback callback) {
        PaymentRequest personInfo = ESTApp.instance.authClient.getPersonInfo();
        City city = ESTApp.instance.authClient.getCity();
        if (driverInfo == null || personInfo == null) return;
        if (personInfo.isSaved()) {
            driverInfo.setFirstName(personInfo.getFirstName());
            driverInfo.setMiddleName(personInfo.getMiddleName());
            driverInfo.setLastName(personInfo.getLastName());
            driverInfo.setGender(personInfo.getGender());
            String birthDate = personInfo.getBirthDate();
            driverInfo.setBirthDate(birthDate);
        }
        if (city != null && cityChanged) {
            cityChanged = false;
            driverInfo.setCityId(Long.valueOf(city.getMainCityId()));
        }
        if (driverInfo.hasRequiredFields()) {
            UpdateDriverInfoRequest request = new UpdateDriverInfoRequest(driverInfo);
            DriverConnection driverConnection = null;
            if (ESTApp.instance != null) {
                driverConnection = ESTApp.instance.organizationController;
            }
            if (driverConnection != null) {
                driverConnection.sendCommand(request, callback);
            }
        }
    }

    /**
     * null and "" count as equal. ("A", null) gives false and ("A", "A") gives true. The
     * comparison is case-sensitive and untrimmed, so "Ann " and "Ann" differ.
     */
    public boolean equalsOrBothEmpty(String a, String b) {
        boolean aIsEmpty = a == null || a.equals("");
        boolean bIsEmpty = b == null || b.equals("");
        if (aIsEmpty && bIsEmpty) {
            return true;
        } else if (aIsEmpty != bIsEmpty) {
            return false;
        } else {
            return a.equals(b);
        }
    }

    /**
     * Strict parsing rejects impossible dates such as "1990-13-01". Any failure prints the stack
     * trace and returns null.
     */
    public Date parseDate(String tmpBirthDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        Date date = null;
        try {
            date = format.parse(tmpBirthDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Parses strictly with the pattern below and, like parseDate, returns null on failure.
     */
    public Date parseDateTime(String tmpBirthDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dddd HH:mm:ss");
        format.setLenient(false);
        Date date = null;
        try {
            date = format.parse(tmpBirthDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Compares year, month and day through the Date getters, which use the default time zone. A
     * null on either side means not the same day.
     */
    public boolean isSameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return false;
        } else {
            return date1.getYear() == date2.getYear()
                    && date1.getMonth() == date2.getMonth()
                    && date1.getDate() == date2.getDate();
        }
    }

    /**
     * The car list is cleared before sending, so it stays empty until the answer's DriverCar
     * messages refill it. callback must be non-null, because both paths call it. If the driver has
     * been collected, the method returns without ever calling it.
     */
    public void refreshDriverData(final ResponseCallback callback) {
        Driver driver = driverRef.get();
        if (driver == null) return;
        long cmdId = 0;
        GetCarsRequest request = new GetCarsRequest(cmdId);
        driver.carList.clear();
        sendCommand(request, new ResponseCallback() {
            @Override
            public void onResponse(CommandResult response) {
                ESTActivity activity = ESTApp.instance.getActivity();
                if (activity != null) {
                    final BaseFragment fragment = activity.getCurrentFragment();
                    if (fragment != null) {
                        if (fragment instanceof DriverCardPagerFragment) {
                            // The adapter refresh is posted to the UI thread, because this answer
                            // arrives on a transport thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((DriverCardPagerFragment) fragment).refreshAdapter();
                                    ESTApp.instance.getNotifier().trimDiskCache();
                                }
                            });
                            System.out.println("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ updateAdapters");
                        }
                    }
                }
                callback.onResponse(response);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }


    /**
     * Same contract as refreshDriverData: callback must be non-null, and nothing is called when
     * the driver has been collected.
     */
    public void fetchReferrals(final ResponseCallback callback) {
        Driver driver = driverRef.get();
        if (driver == null) return;
        long cmdId = 0;
        GetReferralsRequest request = new GetReferralsRequest(cmdId);
        sendCommand(request, new ResponseCallback() {
            @Override
            public void onResponse(CommandResult response) {
                callback.onResponse(response);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    /**
     * Only forwards the answer of UnreadRefcodeUsageRequest; callback must be non-null.
     */
    public void setDriverLocation(long driverId, long destPersonId, long destOrgId,
                                  final ResponseCallback callback) {
        sendCommand(new UnreadRefcodeUsageRequest(driverId, destPersonId, destOrgId), new ResponseCallback() {
            @Override
            public void onResponse(CommandResult response) {
                callback.onResponse(response);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    /**
     * Only forwards the answer of ReadRefcodeUsageRequest; callback must be non-null.
     */
    public void setDriverArea(long driverId, long destPersonId, long destOrgId,
                              final ResponseCallback callback) {
        sendCommand(new ReadRefcodeUsageRequest(driverId, destPersonId, destOrgId), new ResponseCallback() {
            @Override
            public void onResponse(CommandResult response) {
                callback.onResponse(response);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    /**
     * Only forwards the answer of PaymentToAccountBalanceRequest; callback must be non-null.
     */
    public void sendRouteRequest(String orderId, long sourceArea, long destArea, int lineType,
                                 final ResponseCallback callback) {
        sendCommand(new PaymentToAccountBalanceRequest(orderId, sourceArea, destArea, lineType), new ResponseCallback() {
            @Override
            public void onResponse(CommandResult response) {
                callback.onResponse(response);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    /**
     * New values come from newCarInfo, while the four photo tags are kept from the existing car.
     * The mask id is -1 when there is no mask. After a reply, the cars are reloaded, and the
     * update's own reply is passed on even if the reload fails.
     */
    public void updateCar(DriverCar driverCar, CarInfo newCarInfo, final ResponseCallback callback) {
        long carId = driverCar.getId();
        long brandId = newCarInfo.getBrand().getBrandId();
        long modelId = newCarInfo.getModel().getModelId();
        long modelLineId = newCarInfo.getModelLine().getModelLineId();
        long colorId = newCarInfo.getColor().getColorId();
        long regionCode = newCarInfo.getRegionCode().intValue();
        long regnumMaskId = -1;
        if (newCarInfo.getRegnumMask() != null) regnumMaskId = newCarInfo.getRegnumMask().getRegnumMaskId().longValue();
        String plateNumber = newCarInfo.getPlateNumber();

        String frontLeftPhotoTag = driverCar.getFrontLeftPhotoTag();
        String backRightPhotoTag = driverCar.getBackRightPhotoTag();
        String frontSeatPhotoTag = driverCar.getFrontSeatPhotoTag();
        String backSeatPhotoTag = driverCar.getBackSeatPhotoTag();

        sendCommand(new UpdateCarRequest(carId, brandId, modelLineId, modelId,
                colorId, regionCode, regnumMaskId, plateNumber, frontLeftPhotoTag, backRightPhotoTag,
                frontSeatPhotoTag, backSeatPhotoTag), new ResponseCallback() {
            @Override
            public void onResponse(final CommandResult response) {
                refreshDriverData(new ResponseCallback() {
                    @Override
                    public void onResponse(CommandResult carsResponse) {
                        if (callback != null) callback.onResponse(response);
                    }

                    @Override
                    public void onFailure() {
                        System.out.println("CmdUpdateCars onGetCars error");
                        if (callback != null) callback.onResponse(response);
                    }
                });
            }

            @Override
            public void onFailure() {
                // Unlike the reply path, this calls the callback without a null check.
                callback.onFailure();
            }
        });
    }

    public ArrayList<DrvPayment> getPayments() {
        return payments;
    }

    /**
     * The user's car list is cleared before sending, so it stays empty until refreshDriverData
     * reloads it after the reply. As in updateCar, the add's own reply is passed on even if that
     * reload fails.
     */
    public void addCar(CarInfo newCarInfo, final ResponseCallback callback) {
        long brandId = newCarInfo.getBrand().getBrandId();
        long modelId = newCarInfo.getModel().getModelId();
        long modelLineId = newCarInfo.getModelLine().getModelLineId();
        long colorId = newCarInfo.getColor().getColorId();
        long regionCode = newCarInfo.getRegionCode().intValue();
        long regnumMaskId = -1;
        if (newCarInfo.getRegnumMask() != null) regnumMaskId = newCarInfo.getRegnumMask().getRegnumMaskId().longValue();
        String plateNumber = newCarInfo.getPlateNumber();

        if (ESTApp.instance.user != null) {
            if (ESTApp.instance.user.carList != null) {
                ESTApp.instance.user.carList.clear();
            }
        }

        sendCommand(new AddCar(brandId, modelLineId, modelId, colorId, regionCode,
                regnumMaskId, plateNumber), new ResponseCallback() {
            @Override
            public void onResponse(final CommandResult response) {
                refreshDriverData(new ResponseCallback() {
                    @Override
                    public void onResponse(CommandResult carsResponse) {
                        if (callback != null) callback.onResponse(response);
                    }

                    @Override
                    public void onFailure() {
                        System.out.println("CmdAddCar onGetCars error");
                        if (callback != null) callback.onResponse(response);
                    }
                });
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    /**
     * Picks uniformly among the type 1 groups; with 3 groups, nextInt(3) yields index 0, 1 or 2.
     * Returns null when there is no user or no such group.
     */
    public Long getRandomParkingId(){
        Driver driver = ESTApp.instance.user;
        if (driver == null) {
            System.out.println("setRandomParking driver == null");
            return null;
        }
        ArrayList<ReferenceAreaRequest> areaRegions = driver.tariffCache.getType1Groups();
        if (areaRegions.size() == 0) {
            System.out.println("setRandomParking areaRegions.size() == 0");
            return null;
        }
        Random random = new Random();
        int id = random.nextInt(areaRegions.size());
        return areaRegions.get(id).getId();

    }

    /**
     * Not connected means onFailure at once with nothing queued. The entry is added before
     * sending, so a reply that comes back quickly can still find it.
     */
    public void sendCommand(BlankRequest request, ResponseCallback callback) {

        if (!isConnected()) {
            if (callback != null) callback.onFailure();
            return;
        }

        synchronized (pendingRequests) {
            pendingRequests.add(new PendingRequest(((BlankRequest) request).getEmptyCommand(), callback));
        }

        try {
           transport.send(request.getPayload());
        } catch (Exception e) {
            // When sending fails, the first entry with the same command name is removed and its
            // timer cancelled before onFailure is called. Without a callback, nothing is removed
            // here.
            if (callback != null) {
                synchronized (pendingRequests) {
                    for (PendingRequest pr : pendingRequests) {
                        if (request.getEmptyCommand().equals(pr.requestId)) {
                            pendingRequests.remove(pr);
                            pr.cancelTimeout();
                            break;
                        }
                    }
                }
                callback.onFailure();
            }
        }
    }

    /**
     * A waiting command, keyed by the command name that CommandResult matches on. Each instance
     * starts its own Timer thread, which cancelTimeout stops.
     */
    class PendingRequest {
        String requestId;
        ResponseCallback callback;
        Timer timeoutTimer;

        public PendingRequest(String id, ResponseCallback cb) {
            requestId = id;
            callback = cb;

            timeoutTimer = new Timer();
            // No answer within a minute: report it and drop the connection
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        com.flurry.android.e.a(ESTApp.instance, "ReqWaiting1mV2", "param", "" + requestId);
                        // Only a request that has a callback makes the timeout reach the
                        // transport. One sent without a callback, such as sendPing's, just lapses.
                        if (callback != null)
                            transport.onStatus(1);
                    } catch (Exception ex) {
                        com.flurry.android.e.a(ESTApp.instance, ex);
                    }

                }
            }, 60 * 1000);
        }


        /**
         * Errors from cancel are logged and ignored, so callers in loops go on to the next entry.
         */
        void cancelTimeout() {
            try {
                timeoutTimer.cancel();
            } catch (Exception e) {
                Log.e("anddr", "", e);
            }

        }

    }

    /**
     * Runs on the heartbeat Timer thread every three minutes and sends nothing while the session
     * is not connected.
     */
    private class ReferralRefreshTask extends TimerTask {
        @Override
        public void run() {
            if (isConnected()) {
                fetchReferrals(new ResponseCallback() {
                    @Override
                    public void onResponse(CommandResult response) {
                        System.out.println("RefreshReferralTask getReferrals");
                    }

                    @Override
                    public void onFailure() {
                        System.out.println("RefreshReferralTask getReferrals error");
                    }
                });
            }
        }
    }
}
