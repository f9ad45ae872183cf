/*
 * Central holder for the logged-in driver's state. The constructor builds each sub-store
 * (location, tariffs, cars, orders, queue and others), and reset clears or rebuilds them. Device
 * id, IMEI and login endpoints come from DriverProperties when set, and otherwise from
 * preferences, the telephony service or built-in hosts. Reconnection flags, currency code and
 * language are kept in the ESTApp preferences. Referral counts are pushed to the navigator on the
 * UI thread. ReconnectHandler retries the order queue on a timer.
 */
package est.driver.user;

import est.driver.json.AddCarRequest;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.driver.common.TextUtils2;
import app.driver.common.Values;
import est.auth.Responses.Organization;
import est.connection.endpoint.EndpointProvider;
import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.json.CardCommissionRequest;
import est.driver.json.GpsTraceRequest;
import est.driver.json.PersonReferrals;
import est.driver.json.RefcodeUsage;
import est.driver.json.ReferenceTariffRequest;
import est.driver.json.Referral;
import est.driver.utils.DriverProperties;
import est.driver.json.OrderRequest;
import est.map.view.MapController;

import java.util.ArrayList;

public class Driver {
    /**
     * Static, yet assigned in every constructor, so the most recently built Driver sets it for all
     * instances.
     */
    public static DriverProperties propertiesLoader;

    public int status;

    public GeoFence connection = null;
    public CurrentLocation location = null;
    public TariffManager tariffs = null;
    public PathOrder pathOrder = null;
    public OrderList orderList = null;
    public CarList carList = null;
    public  TariffCache tariffCache = null;
    public DriverState driverState = null;
    public ItemStore itemStore = null;
    public OrderQueue orderQueue = null;
    public ArrayList<Referral> referrals = new ArrayList<>();
    public ArrayList<Referral> outgoingReferrals = new ArrayList<>();

    public ArrayList<RefcodeUsage> notifications = null;

    public Organization organization = null;

    public ProfileStore credentials = new ProfileStore();
    public AddressList addressList = new AddressList();

    public GpsTraceRequest orderStatus = null;
    public RecordList routeState;
    public SmsRegData orderState;
    public OrderSnapshot orderSnapshot;

    public String refcodeUrl;

    public String refcode;
    private Integer currency;

    public CardCommissionRequest activeOrder = null;
    // The last add-car message: the id of the car the server added.
    public AddCarRequest driver = null;
    public Confirmation confirmation = new Confirmation();

    public MapController mapView;
    public ReferenceTariffRequest driverInfo;
    public Currency defaultCurrency;

    /**
     * A Handler built with the no-argument constructor binds to the creating thread's Looper, so a
     * Driver must be constructed on a thread that has one.
     */
    ReconnectHandler retryHandler = new ReconnectHandler();


    /**
     * Needs ESTApp.instance to be set, because several stores read preferences through it.
     * clearReferrals also posts to the activity if one exists.
     */
    public Driver(DriverProperties propertiesLoader) {
        this.propertiesLoader = propertiesLoader;

        connection = new GeoFence(this);
        location = new CurrentLocation(ESTApp.instance);
        tariffs = new TariffManager(ESTApp.instance);
        pathOrder = new PathOrder();
        orderList = new OrderList();
        carList = new CarList();
        tariffCache = new TariffCache();
        driverState = new DriverState();
        itemStore = new ItemStore();
        orderQueue = new OrderQueue();
        routeState = new RecordList();
        orderState = new SmsRegData();
        orderSnapshot = new OrderSnapshot();
        defaultCurrency = new Currency("руб.", 1);
        refcodeUrl = null;
        refcode = null;
        notifications = new ArrayList<>();
        status = 0;
        clearReferrals();
        organization = null;
        activeOrder = null;
    }

    // ================================================
    // Auxiliary methods
    // ================================================

    public String getDeviceId2() {
        // The properties value wins. Otherwise it returns the id stored by saveDeviceId, or null
        // if none was saved.
        if (propertiesLoader.getDeviceId() != null) {
            Log.i("anddr", "propertiesLoader.getDriverMobileDeviceID()=" + propertiesLoader.getDeviceId());
            return propertiesLoader.getDeviceId();
        }

        return ESTApp.instance.getPrefs().getString("id", null);
    }

    /**
     * Writes only when no id is stored yet, so the first id saved is kept and later calls do
     * nothing.
     */
    public void saveDeviceId(String id) {
        SharedPreferences prefs = ESTApp.instance.getPrefs();
        String _id = prefs.getString("id", null);

        if (_id == null) {
            prefs.edit().putString("id", id).commit();
        }
    }

    public String getImei() {
        if (propertiesLoader.getDeviceImei() != null) {
            Log.i("anddr", "propertiesLoader.getDriverMobileDeviceIMEI()=" + propertiesLoader.getDeviceImei());
            return propertiesLoader.getDeviceImei();
        }

        // Falls back to the literal text "null" when the telephony service returns null or the
        // call throws, for example a SecurityException without permission. Callers therefore
        // always get a non-null string.
        String imei = "null";
        try {
            imei = ((TelephonyManager) ESTApp.instance.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            if (imei == null) imei = "null";
        } catch (Exception e) {}
        return imei;
    }


    public EndpointProvider getLoginEndpoints() {
        // The override is used only when both ip and port are set. Otherwise the two built-in
        // hosts are offered in the order listed.
        if (propertiesLoader.getLoginIp() != null && propertiesLoader.getLoginPort() != null) {
            Log.i("anddr", "propertiesLoader.getDeviceLoginIP()=" + propertiesLoader.getLoginIp());
            Log.i("anddr", "propertiesLoader.getDeviceLoginPort()=" + propertiesLoader.getLoginPort());
            return new EndpointProvider(new String[]{propertiesLoader.getLoginIp() + ":" + propertiesLoader.getLoginPort()});
        } else {
            return new EndpointProvider(new String[] { "login.dispatch.example:86", "login2.dispatch.example:86" });
        }
    }


    public long getDriverId() {
        return ESTApp.instance.getPrefs().getLong("driverId", 0L);
    }

    /**
     * Retries stop first, so a retry scheduled earlier cannot fire on the cleared queue. Queue,
     * caches and car and order lists are cleared in place; location, tariffs and the order records
     * are rebuilt from preferences. connection is cleared, not replaced. credentials, driverInfo,
     * driver and the cached currency code are left as they are.
     */
    public void reset() {
        stopRetries();

        orderQueue.reset(false);
        tariffCache.clearAll();
        driverState.reset();
        itemStore.clearAll();

        connection.clearPoints();
        pathOrder.reset();
        orderList.clear();
        carList.clear();
        addressList = new AddressList();
        routeState = new RecordList();

        location = new CurrentLocation(ESTApp.instance);
        tariffs = new TariffManager(ESTApp.instance);
        orderState = new SmsRegData();
        orderSnapshot = new OrderSnapshot();
        defaultCurrency = new Currency("руб.", 1);
        refcodeUrl = null;
        refcode = null;
        status = 0;
        clearReferrals();
        notifications = new ArrayList<>();
        organization = null;
        activeOrder = null;
    }

    /**
     * Lighter than reset. Only the queue (with true), driver state and item store are cleared, and
     * cars, location, tariffs and referrals are kept.
     */
    public void suspend() {
        orderQueue.reset(true);
        driverState.reset();
        itemStore.clearAll();
    }


    public void addNotification(final RefcodeUsage refcodeUsage) {
        notifications.add(refcodeUsage);
    }

    /**
     * Keeps only referrals with a level above 0: client referrals go to referrals, driver
     * referrals to outgoingReferrals. It then shows both counts on the navigator. A null argument
     * changes nothing.
     */
    public void setReferrals(final PersonReferrals referrals) {
        if (referrals == null) return;

        ArrayList<Referral> clientReferrals = referrals.getClientReferrals();
        ArrayList<Referral> driverReferrals = referrals.getDriverReferrals();

        this.referrals = new ArrayList<>();
        this.outgoingReferrals = new ArrayList<>();

        for (final Referral referral: clientReferrals) {
            if (referral.getLevel() > 0)
                this.referrals.add(referral);
        }
        for (final Referral referral: driverReferrals) {
            if (referral.getLevel() > 0)
                outgoingReferrals.add(referral);
        }

        String s1 = "-";
        String s2 = "-";
        if (this.referrals != null) s1 = "" + this.referrals.size();
        if (outgoingReferrals != null) s2 = "" + outgoingReferrals.size();

        ESTActivity estActivity = ESTApp.instance.getActivity();
        if (estActivity != null) {
            // s1 and s2 are assigned twice, so the Runnable can capture only these final copies.
            final String ss1 = s1;
            final String ss2 = s2;
            // The navigator is updated on the UI thread. With no activity, the counts are stored
            // but not shown.
            estActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ESTApp.instance.navigator.setPanelNum2Text(ss1);
                    ESTApp.instance.navigator.setPanelNum3Text(ss2);
                }
            });
        }
    }

    /**
     * Empties both lists and sets both navigator counts to "-", the same text setReferrals uses
     * before it counts.
     */
    public void clearReferrals() {
        referrals = new ArrayList<>();
        outgoingReferrals = new ArrayList<>();
        ESTActivity estActivity = ESTApp.instance.getActivity();
        if (estActivity != null) {
            estActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ESTApp.instance.navigator.setPanelNum2Text("-");
                    ESTApp.instance.navigator.setPanelNum3Text("-");
                }
            });
        }
    }


    public void setDriverInfo(ReferenceTariffRequest driverInfo) {
        this.driverInfo = driverInfo;
    }

    /**
     * Persists the code so that getCurrencyCode can restore it after a restart.
     */
    public void setCurrency(int currency) {
        this.currency = currency;
        ESTApp.instance.getPrefs().edit().putInt("Currency", currency).commit();
    }

    public Currency getCurrency() {
        // Connection state -100 chooses a currency from the stored code; for example, code 2 gives
        // $ placed before the amount (0). Unknown codes fall back to the same result as code 0.
        // Each call builds a new Currency with rate 0. Any other state returns defaultCurrency.
        if (driverState.getConnectionState() == -100) {
            switch (getCurrencyCode()) {
                case 0:
                    return new Currency("руб.", 1);
                case 1:
                    return new Currency("€", 1);
                case 2:
                    return new Currency("$", 0);
                case 3:
                    return new Currency(TextUtils2.codePointToString(0x20b8), 1);
                case 4:
                    return new Currency(TextUtils2.codePointToString(0x20b4), 1);
                default:
                    return new Currency("руб.", 1);
            }
        } else {
            return defaultCurrency;
        }
    }

    public int getCurrencyCode() {
        // Read from preferences once, with default 0. After that, the cached value changes only
        // through setCurrency.
        if (currency == null)
            currency = ESTApp.instance.getPrefs().getInt("Currency", 0);
        return Values.unboxInt(currency);
    }

    /**
     * Queues a first attempt in 3 s unless a retry is already pending, so repeated calls do not
     * stack.
     */
    public void startRetries() {
        retryHandler.scheduleRetry();
    }

    public void stopRetries() {
        retryHandler.cancelRetry();
    }

    /**
     * Does nothing when there is no activity to show the confirmation.
     */
    public void showOrder(OrderRequest order) {
        ESTActivity estActivity = ESTApp.instance.getActivity();
        if (estActivity == null) return;

        estActivity.showOrderConfirm(order);
    }


    /**
     * Saves only once per activation. While reconnectionActivated is set, the stored region is not
     * overwritten until clearReconnection resets the flag.
     */
    public void saveReconnectState() {
        SharedPreferences prefs = ESTApp.instance.getPrefs();
        if (prefs.getBoolean("reconnectionActivated", false))
            return;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("rec_pass", credentials.region);
        editor.putBoolean("reconnectionActivated", true);
        editor.commit();
    }

    /**
     * Always restores the order state when prefs are given. Returns true only if a reconnection
     * was marked, after the region is restored from rec_pass. Returns false for null prefs or when
     * no reconnection is marked.
     */
    public boolean loadInstanceState(SharedPreferences reconnect) {
        Log.e("anddr", "Driver loadInstanceState 2");

        if (reconnect == null) return false;

        orderState.load(reconnect);

        if (reconnect.getBoolean("reconnectionActivated", false)) {
            credentials.region = reconnect.getString("rec_pass", "");

            Log.e("anddr", "Driver doConnect");

            if (!ESTApp.instance.isOldAuthSystemDisabled()) {
                ESTApp.instance.stopOrganizationController();
            }

            return true;
        }
        return false;
    }

    public boolean isReconnectionActive() {
        return ESTApp.instance.getPrefs().getBoolean("reconnectionActivated", false);
    }

    public void clearReconnection() {
        ESTApp.instance.getPrefs().edit().putBoolean("reconnectionActivated", false).commit();
    }


    public String getLanguage() {
        String lang = ESTApp.instance.getPrefs().getString("lang", "default");
        // The value default means follow the device locale, which returns a code such as en.
        if (lang.equals("default"))
            lang = ESTApp.instance.getResources().getConfiguration().locale.getLanguage();

        return lang;
    }

    public void restart() {
        reset();
    }


    /**
     * Retry loop on message 0 that asks the order queue for the next order. Result 1 retries in 30
     * s and result 2 in 60 s. Any other result ends the loop until scheduleRetry is called again.
     */
    class ReconnectHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Drops any other queued message 0, so at most one retry is pending after this run.
            removeMessages(0);
            int result = orderQueue.pickNextOrder(Driver.this);
            if (result == 1)
                sendEmptyMessageDelayed(0, 30 * 1000L);
            else if (result == 2)
                sendEmptyMessageDelayed(0, 60 * 1000);
        }

        public void scheduleRetry() {
            if (!hasMessages(0))
                sendEmptyMessageDelayed(0, 3 * 1000);
        }

        public void cancelRetry() {
            removeMessages(0);
        }

    }
}
