/*
 * Holds the process-wide application object. onCreate records a change of app version in the AndDr
 * preferences, applies the language, then calls initServices, which starts the keep-alive service,
 * takes a partial wake lock, builds the driver, connection, GPS and auth objects, and sets
 * appState to 1. An activity then calls attachActivity and initComponents to build its UI helpers,
 * which reach it through a weak reference. The main-thread handler routes connection, sound,
 * dialog and order-status codes to those objects while appState is 1, and passes all other codes
 * to the activity. finishApp tears the services down and resets appState to 0, so the next
 * attachActivity rebuilds them; organization selection runs through callbacks that share one
 * retriesLeft counter.
 */
package est.driver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.multidex.MultiDexApplication;

import com.flurry.android.e;

import est.auth.AuthSession;
import est.auth.AuthSessionFactory;
import est.auth.Environment;
import est.auth.ErrorReporter;
import est.auth.Inner.model.APIError;
import est.auth.Responses.City;
import est.auth.Responses.DriverInvite;
import est.auth.Responses.Organization;
import est.auth.callbacks.DriverInviteCallback;
import est.auth.callbacks.LoadCallback;
import est.auth.callbacks.OrganizationsUpdateCallback;
import est.auth.callbacks.SimpleCallback;
import app.driver.common.CrashReporter;
import app.driver.common.DialogManager;
import app.driver.common.DriverConnection;
import app.driver.common.EmptyService;
import app.driver.common.FilterSettings;
import app.driver.common.IndicationPrefs;
import app.driver.common.SoundManager;
import app.driver.common.TransitionType;
import app.driver.common.Values;
import est.driver.gps.GpsManager;
import est.driver.gps.TaxoRepCollector;
import est.driver.gps.storage.TripTracker;
import est.driver.json.DeviceServerRequest;
import est.driver.json.DriverCostConfig;
import est.driver.json.OrderRequest;
import est.driver.plus.R;
import est.driver.user.Driver;
import est.driver.utils.DriverProperties;
import est.driver.utils.ElapsedClock;
import est.driver.utils.ImageLoader;
import est.driver.utils.PhoneAttempts;
import est.driver.utils.SideMenuController;
import est.driver.utils.SystemBarHelper;
import est.driver.utils.VibrationHelper;
import est.driver.utils.externalNavigation.NavigatorLauncher;
import est.gui.controller.ActivityUiController;
import est.gui.dialog.DialogHelper;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public final class ESTApp extends MultiDexApplication {

    /**
     * Device language, used by applyLanguage when the saved lang preference is default; filled
     * from the current configuration on first use and replaced on each configuration change.
     */
    public String language;
    public VibrationHelper preferenceStore;
    public DialogHelper dialogHelper;
    public SideMenuController navigator;
    // The sign-in screens cancel its pending loads on each key press; nothing in the code creates one.
    public okhttp3.Dispatcher requestQueue;
    public SystemBarHelper mapController;
    public IndicationPrefs apiClient;
    public ActivityUiController uiController;
    public NavigatorLauncher externalNavigator;
    public TripTracker gpsReporter;
    public DriverConnection organizationController;
    public FilterSettings profileStore;
    public SoundManager session;
    public GpsManager locationTracker;
    public Driver user;
    public DialogManager taskRunner;
    public ErrorReporter errorReporter;


    public AuthSession authClient;

    private int appState = 0; //0 - finished, 1 - app inited, 2 - app going to finish
    /**
     * Set at the start of onCreate; the callbacks below and other classes reach the app through
     * it.
     */
    public static ESTApp instance;
    /**
     * Static, so it survives finishApp; getUtilsHolder creates it lazily if initComponents has not
     * run yet.
     */
    private static ElapsedClock utilsHolder;
    // число повторов запросов организаций
    private int maxRetries = 4;
    /**
     * Shared by chooseOrganization, saveOrganizationProfile and refreshOrganizations, so a failure
     * in any of them spends from the same budget; selectOrganization and resetRetries restore it
     * to maxRetries.
     */
    private int retriesLeft = maxRetries;

    /**
     * Acquired in initServices without a timeout and released only in finishApp.
     */
    PowerManager.WakeLock wakeLock;

    /**
     * Weak, so the application does not keep a destroyed activity alive; getActivity yields null
     * before attachActivity or once the activity is collected.
     */
    WeakReference<ESTActivity> activityRef;

    TaxoRepCollector taxoCollector;


    ImageLoader notifier;

    public final PhoneAttempts phoneAttempts = new PhoneAttempts();

    /**
     * Built with no Looper argument, so it binds to the thread that creates the application, the
     * main thread; it is handed to DriverConnection in initServices.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message paramMsg) {
            // Codes arriving before initServices completes, or during and after finishApp, are
            // dropped, since user, session and the other objects may be null then.
            if (appState != 1)
                return;
            try {
                // 100 and 101 show the ongoing connection notification as connected or failed;
                // only 100 also saves the reconnect state.
                switch (paramMsg.what) {
                    case 100:
                        showConnectionNotification(true);
                        user.saveReconnectState();
                        break;
                    case 101:
                        showConnectionNotification(false);
                        break;
                    case 102:
                        cancelNotifications();
                        break;
                    case 103:
                        session.playSound(2);
                        break;
                    case 104:
                        session.playSound(3);
                        break;
                    case 21:
                        taskRunner.showNext();
                        break;
                    case 22:
                        gpsReporter.applyTariff(user.driverInfo);

                        break;
                    case 27:
                        getUtilsHolder().resync();
                        break;
                    default:
                        // Code 9 clears woStage2IdStr and still falls through to the activity
                        // below.
                        if (paramMsg.what == 9) {
                            getPrefs().edit().putString("woStage2IdStr", "").commit();
                        }
                        // For codes 8 and 18 the trip tracker follows the current order: status 8
                        // starts tracking with the order's tariffs and total cost, any other
                        // status only updates the tariff, and only when driver cost totals exist.
                        if (paramMsg.what == 8
                                || paramMsg.what == 18) {
                            OrderRequest or = user.orderQueue.current;
                            if (or != null) {
                                if (Values.unboxInt(or.getStatusCode()) == 0x08) {
                                    gpsReporter.start(or.getServiceId(), or.getDriverCostTotals(),
                                            or.getServiceTotals(),
                                            or.getTotalCost());
                                } else {
                                    DriverCostConfig tmp = or.getDriverCostTotals();
                                    if (tmp != null) {
                                        gpsReporter.setTariff(tmp, or.getServiceTotals(), or.getTotalCost());
                                    }
                                }
                            }
                        }
                        // Every code not matched above, including 8, 9 and 18, reaches the
                        // activity if one is attached.
                        ESTActivity activity = getActivity();
                        if (activity != null) {
                            activity.handleMessage(paramMsg);
                        }
                        break;
                }
            } catch (NullPointerException ex) {
                // A null field ends handling of this one message instead of crashing the main
                // thread; the exception is handed to e.a.
                e.a(ESTApp.this, ex);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before anything else so initServices and the objects it builds can reach the app
        // through instance.
        instance = this;
        e.a(this, "YOUR_FLURRY_API_KEY");

        // Installed before initServices so failures during setup already go to this handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(getAppVersionName()));
        //если версия клиента изменена с момента последнего запуска, то отмечаем новую версию
            SharedPreferences pr = this.getPrefs();
            try {
                // An empty preference file means a first start: only LastVersion is stored and
                // newVersion stays unset. Example: stored LastVersion 268 with code 269 sets
                // newVersion true and LastVersion 269.
                int paramsCount = pr.getAll().size();
                int version = instance.getAppVersionCode();
                if(paramsCount>0) {
                    if (version != pr.getInt("LastVersion", 0))
                        pr.edit()
                                .putBoolean("newVersion", true)
                                .putInt("LastVersion", version)
                                .commit();
                } else {
                    pr.edit()
                        .putInt("LastVersion", version)
                        .commit();
                }
            } catch (Exception e) {}
        applyLanguage();


        initServices();

        com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new configuration's language replaces the remembered one, so a default lang
        // preference follows the system setting.
        language = newConfig.locale.getLanguage();
        applyLanguage();
    }

    /**
     * Needs attachActivity first, because most helpers read getActivity rather than the argument.
     * initMapController must run before initUiController, which takes mapController.
     */
    public void initComponents(ESTActivity paramMainSplashView, FrameLayout rootFrame) {
        initUtilsHolder();
        initNotifier();
        initNavigator(paramMainSplashView);
        initMapController(rootFrame);
        initUiController(paramMainSplashView);
        initDialogHelper();
        initApiClient();
        initExternalNavigator();
        initPreferenceStore();
        initErrorReporter();
        initProfileStore();
    }


private void initUtilsHolder() {
        utilsHolder = new ElapsedClock();
    }


    private void initMapController(FrameLayout paramMainRootFrame) {
        mapController = new SystemBarHelper(getActivity(), paramMainRootFrame);
    }

    private void initUiController(ESTActivity paramMainList) {
        uiController = new ActivityUiController(paramMainList, paramMainList.rootFrame, instance.mapController);
    }

    private void initNavigator(ESTActivity paramMainList) {
        navigator = new SideMenuController(paramMainList);
    }

    private void initDialogHelper() {
        dialogHelper = new DialogHelper();
    }

    private void initApiClient() {
        apiClient = new IndicationPrefs(getActivity());

    }

    private void initExternalNavigator() {
        externalNavigator = new NavigatorLauncher(getActivity());
    }

    private void initPreferenceStore() {
        preferenceStore = new VibrationHelper(getActivity());
    }

    private void initNotifier() {
            notifier = new ImageLoader(getActivity().getApplicationContext());
    }

    private void initErrorReporter() {
        errorReporter = new ErrorReporter(getActivity().getApplicationContext());
    }

    private void initProfileStore() {
        profileStore = new FilterSettings(getActivity().getApplicationContext());
    }

    /**
     * A saved lang value wins unless it is default, in which case the device language is used;
     * example: lang ru gives a ru locale even when the device is set to English.
     */
    public void applyLanguage() {
        if (language==null) {
            language = getResources().getConfiguration().locale.getLanguage();
        }
        String _lang = getPrefs().getString("lang", "default");
        if (_lang.equals("default")) {
            _lang=language;
        }
        Log.w("anddr", "LANGUAGE " + _lang);
        Configuration config = new Configuration();
        config.locale = new Locale(_lang);
        // Updates the base context's resources, so strings loaded after this call use the chosen
        // locale.
        getBaseContext().getResources().updateConfiguration(config, null);
    }

    public static ElapsedClock getUtilsHolder() {
        if (utilsHolder == null)
            utilsHolder = new ElapsedClock();
        return utilsHolder;
    }

    /**
     * s must not be null. Spaces split the part before the last dot or comma into groups of three,
     * counted from the right, and the tail is kept as it is. Example: 1234567.89 gives 1 234
     * 567.89.
     */
    public static String formatAmount(String s) {
        String result;
        // A lone dash is returned as it is.
        if (s.equals("-"))
            return s;
        String tail;
        // проверяем есть ли в числе разделитель - точка
        if (s.contains(".")){
            tail=s.substring(s.lastIndexOf("."));
            result=s.substring(0,s.lastIndexOf("."));
        }
        // проверяем есть ли в числе разделитель - запятая
        else if (s.contains(",")){
            tail=s.substring(s.lastIndexOf(","));
            result=s.substring(0,s.lastIndexOf(","));
        }
        else {
            result=s;
            tail="";
        }

        StringBuilder sb = new StringBuilder(result);
        int j = result.length();
        // Inserts go from right to left, so an insert at a lower index never shifts a position
        // already used; for 1234567, i takes 4 and then 1, giving 1 234 567.
        for (int i = j - 3; i >= 0; i = i - 3) {
            sb.insert(i, ' ');
        }
        // trim drops the leading space added when the length is a multiple of three, such as 123.
        result = sb.toString().trim()+tail;
        // A minus sign can become its own group: -123 first becomes - 123, and this rejoins it as
        // -123.
        if (result.startsWith("- "))
            result="-"+result.substring(2);
        return result;
    }

    public AuthSession getAuthClient() {
        return authClient;
    }

    /**
     * Rebuilt lazily when an activity is attached; returns null when neither the notifier nor an
     * activity exists.
     */
    public ImageLoader getNotifier() {
        if (notifier==null) {
            if (getActivity()!=null) {
                initNotifier();
            }
        }
        return notifier;
    }

    /**
     * Synchronized with attachActivity and finishApp, which also read and change appState. Runs
     * from onCreate and again from attachActivity after finishApp has reset appState to 0.
     */
    synchronized void initServices() {

        // From API 26 a service started while the app is in the background must be started as a
        // foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            this.startForegroundService(new Intent(this, EmptyService.class));
        } else {
            this.startService(new Intent(this, EmptyService.class));
        }

        PowerManager pm = ((PowerManager) this.getSystemService(Context.POWER_SERVICE));
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "EST_DRIVER:EST_LOCK");
        wakeLock.acquire();

        // Driver comes first: DriverConnection, GpsManager and TripTracker all take it, and
        // TripTracker also takes the GpsManager, so this order is required.
        this.user = new Driver(DriverProperties.getInstance(getBaseContext()));
        this.session = new SoundManager();
        this.session.loadSounds(this);
        this.organizationController = new DriverConnection(handler, user);
        this.locationTracker = new GpsManager(this, this.organizationController, this.user);
        this.gpsReporter = new TripTracker(this, this.locationTracker, user);
        this.authClient = AuthSessionFactory.create(this, Environment.PROD, false, true);
        this.authClient.setApplicationAcronym("EST_PLUS_2");
        this.taskRunner = new DialogManager();
        this.taxoCollector = new TaxoRepCollector();
        this.taxoCollector.start(this);
        // Progress starts and ends are posted with runOnUiThread so the activity's views change
        // only on its UI thread; with no activity attached they are ignored.
        this.authClient.setProgressListener(new SimpleCallback() {
            @Override
            public void onStart() {
                if (getActivity()!=null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().showProgress();
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
                if (getActivity()!=null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().hideProgress();
                        }
                    });
                }
            }
        });

        // When loadInstanceState returns false, the trip tracker's restore is called with bombilo.
        if (!this.user.loadInstanceState(getPrefs())) {
            gpsReporter.restore("bombilo");
        }


        // Saved registration-screen input is cleared on each service start, as it is again in
        // finishApp.
        getSharedPreferences("regScreenSavedData", Context.MODE_PRIVATE).edit().clear().commit();

        getPrefs().edit().putLong("initTime", System.currentTimeMillis()).commit();

        // appState becomes 1 only after every object above exists; the handler and finishApp both
        // check it.
        this.appState = 1;
        Log.i("anddr", "app INITED!");


        try {
            // Only when the package name differs from est.driver, a string of the last GPS fix,
            // both device ids and the package name is passed to e.a; a failure, such as a missing
            // location permission, is handed there too.
            String pn = getPackageName();
            if (!pn.equals("est.driver")) {
                String infoMsg = "";
                LocationManager lmanager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
                Location loc = lmanager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (loc!=null) {
                    infoMsg+="lat="+loc.getLatitude()+" lon="+loc.getLongitude()+" ";
                }
                infoMsg+=user.getDeviceId2()+" ";
                infoMsg+=user.getImei()+" "+getPackageName();

                e.a(this, "info", "param", infoMsg);
            }
        } catch (Exception ex) {
            e.a(ESTApp.this, ex);
        }
    }

    /**
     * Always two decimals with at least one integer digit, using the default locale's separator:
     * 3.5 gives 3.50, or 3,50 under a Russian locale.
     */
    public String formatDecimal(double d) {
        return new DecimalFormat("#0.00").format(d);
    }



    /**
     * Clears the old tracker's listener before replacing it; gpsReporter is rebuilt as well, since
     * it was built around the old GpsManager.
     */
    public void recreateLocationTracker() {
        if (this.locationTracker != null)
            this.locationTracker.setListener(null);
        this.locationTracker = new GpsManager(this, this.organizationController, this.user);
        this.gpsReporter = new TripTracker(this, this.locationTracker, this.user);
    }

    /**
     * activityRef is set in every case. Returns true only when the services had to be rebuilt,
     * which is the first attach after finishApp; the first attach after onCreate returns false,
     * because onCreate already set appState to 1.
     */
    public synchronized boolean attachActivity(ESTActivity paramMainList) {
        this.activityRef = new WeakReference<>(paramMainList);
        if (this.appState != 1) {
            initServices();
            return true;
        }
        return false;
    }

    public synchronized void finishApp() {
        // Only a running app is torn down, so a second call does nothing.
        if (this.appState != 1) {
            return;
        }

        // While teardown runs, appState is 2, so the handler drops incoming messages.
        this.appState = 2;
        Log.i("anddr", "app real finish!!!");
        setSplashShown(true);

        this.taskRunner.stop();
        this.locationTracker.stop(this);
        this.gpsReporter.release(this);
        this.authClient.cancelRefresh();
        cancelNotifications();
        this.organizationController.reset();
        // Until initServices runs again, organizationController, user and session are null.
        this.organizationController = null;
        this.user.restart();
        this.user = null;
        this.session = null;
        this.appState = 0;
        this.taxoCollector.stop();

        getSharedPreferences("regScreenSavedData", Context.MODE_PRIVATE).edit().clear().commit();
        getPrefs().edit()
                .putLong("activeProfile", 0l)
                .putBoolean("reconnectionActivated", false)
                .commit();

        try {
            // release throws if the lock is not held; that is caught here so the service below is
            // still stopped.
            this.wakeLock.release();
            Log.i("anddr", "app real finish OK");
        } catch (Exception ex) {
            e.a(ESTApp.this, ex);
        }

        this.stopService(new Intent(this,EmptyService.class));

    }

    public void setSessionState(int paramInt) {
        // Does nothing after finishApp, when session is null.
        if (this.session != null)
            this.session.playSound(paramInt);
    }

    public void cancelNotifications() {
        try {
            ((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        } catch (Exception ex) {
            e.a(ESTApp.this, ex);
        }
    }

    /**
     * Calls connectForDriver with the current user; organizationController must not be null, so
     * this is only valid while the app is running.
     */
    public void stopOrganizationController() {
        this.organizationController.connectForDriver(this.user);
    }

    /**
     * Restores the retry budget, connects the controller to the organization using the auth device
     * id, and remembers the choice per profile and main city; the choice is saved only when the
     * auth session has a city and the organization is not null.
     */
    public void selectOrganization(Organization paramOrganization) {
        if (instance!=null) {
            resetRetries();
            String driverId = instance.authClient.getDeviceId();
            if (this.organizationController != null)
                this.organizationController.connectOrganization(paramOrganization, this.user, driverId);
            City renewedCity= instance.getAuthClient().getCity();
            if (renewedCity!=null && paramOrganization!=null) {
                savePreferredOrganization(renewedCity.getMainCityId(), paramOrganization.getId());
            }
        }

    }

    public void resetRetries() {
        retriesLeft = maxRetries;
    }

    public void refreshOrganizationController(){
        this.organizationController.reset();
    }

    /**
     * Organizations that need no registration are connected at once; if the controller is already
     * connected to the same organization, only a ping is sent. Otherwise a driver needs an invite:
     * a known profile id is applied directly, else an invite is requested first. A non-driver is
     * sent to the card screen instead.
     */
    public void chooseOrganization(final Organization organization) {
        if (!organization.isRegistrationRequired()) {
            DriverConnection controller = instance.organizationController;
            if (controller != null && controller.isConnected()) {
                if (instance.user.organization != null && instance.user.organization.equals(organization)) {
                    instance.organizationController.sendPing();
                } else {

                    instance.user.organization = organization;
                    instance.selectOrganization(organization);
                }
            } else {
                if (instance.user != null)
                    instance.user.organization = organization;
                instance.selectOrganization(organization);
            }
        } else {
            if (instance.authClient.isDriver()) {
                if (organization.getProfileId()==null) {
                    instance.authClient.requestDriverInvite(organization.getId(), new DriverInviteCallback() {
                        @Override
                        public void onLoaded(DriverInvite invite) {
                            saveOrganizationProfile(organization, invite.getDriverInviteId());
                        }

                        @Override
                        public void onError(APIError error) {
                            // An API error refreshes the organization list rather than retrying
                            // the request.
                            refreshOrganizations(organization);
                        }

                        @Override
                        public void onFailure(APIError failure) {
                            // Each retry spends the shared counter: with maxRetries 4 and nothing
                            // spent elsewhere, four retries follow the first attempt before the
                            // failure is shown.
                            if (retriesLeft>0) {
                                retriesLeft--;
                                chooseOrganization(organization);
                            } else {
                                if (instance!=null) {
                                    if (instance.errorReporter!=null) {
                                        instance.errorReporter.show(failure);
                                    }
                                }
                            }
                        }
                    });
                } else {
                    // Unboxes the profile id that was checked for null above.
                    saveOrganizationProfile(organization, (long)organization.getProfileId());
                }

            } else {
                if (getActivity()!=null) {
                    getActivity().showCreditCardsFetch(TransitionType.Next, true, false);
                }
            }
        }
    }



    /**
     * The organization list refresh is started from applyInvite's onStart; errors retry the invite
     * from the same shared counter, and once it runs out a toast is shown.
     */
    private void saveOrganizationProfile(final Organization organization, final long profileId) {
        instance.authClient.applyInvite(profileId, new LoadCallback() {
            @Override
            public void onStart() {
                refreshOrganizations(organization);
            }

            @Override
            public void onError(APIError paramApiError) {
                if (retriesLeft > 0) {
                    retriesLeft--;
                    saveOrganizationProfile(organization, profileId);
                } else {
                    Toast.makeText(ESTApp.this.getActivity(), "Не удалось зарегистрироваться в организацию", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }



    /**
     * onLoaded finds the chosen organization by id in the new list and selects it only if it now
     * has a driver id; onUpdated and onError both reload while the shared counter lasts.
     */
    private void refreshOrganizations(final Organization organization) {
        instance.authClient.loadOrganizations(new OrganizationsUpdateCallback() {
            @Override
            public void onStart() {
                android.widget.Toast.makeText(getBaseContext(), "Выбранный город не поддерживается", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onUpdated(ArrayList<Organization> organizations) {
                if (retriesLeft > 0) {
                    retriesLeft--;
                    refreshOrganizations(organization);
                } else {
                    Toast.makeText(ESTApp.this.getActivity(), "Не удалось обновить список организаций", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoaded(ArrayList<Organization> organizations) {
                Organization updatedCurrentOrganisation = null;
                // If ids repeat, the last match is kept.
                for (Organization org : organizations) {
                    if (org.getId() == organization.getId()) {
                        updatedCurrentOrganisation = org;
                    }
                }
                if (updatedCurrentOrganisation != null) {
                    if (updatedCurrentOrganisation.getDriverId() != null) {
                        instance.user.organization = updatedCurrentOrganisation;
                        instance.selectOrganization(updatedCurrentOrganisation);
                    } else {
                        android.widget.Toast.makeText(ESTApp.this.getActivity(), "WTF? still updatedCurrentOrganisation.getDriverId() == null", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    android.widget.Toast.makeText(ESTApp.this.getActivity(), "WTF? updatedCurrentOrganisation == null", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(APIError paramApiError) {
                if (retriesLeft > 0) {
                    retriesLeft--;
                    refreshOrganizations(organization);
                } else {
                    Toast.makeText(ESTApp.this.getActivity(), "Не удалось получить список организаций", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public ESTActivity getActivity() {
        if (activityRef != null)
            return activityRef.get();
        else
            return null;
    }


    /**
     * Every preference in this class lives in the AndDr file, apart from regScreenSavedData, which
     * is only ever cleared here.
     */
    public SharedPreferences getPrefs() {
        return getSharedPreferences("AndDr", MODE_PRIVATE);
    }

    @Deprecated
    public void setSplashShown(boolean value) {
        // commit writes synchronously, so the value is on disk before the call returns.
        getPrefs().edit().putBoolean("needShowSplash", value)
                .commit();
    }

    public void saveLastUserProfileId() {
        long id = getAuthClient().getProfileId();
        getPrefs().edit().putLong("lastUserProfileId", id).commit();
    }

    public void setLastUserProfileId(long id) {
        this.getPrefs().edit().putLong("lastUserProfileId", id).commit();
    }

    public long getLastUserProfileId() {
        return this.getPrefs().getLong("lastUserProfileId", 0);
    }

    /**
     * True until setOldAuthSystemDisabled has stored any value; isOldAuthSystemDisabled also
     * requires that stored value to be true.
     */
    public boolean isOldAuthSystemPending() {
        return !this.getPrefs().contains("oldAuthSystemDisabled");
    }

    public boolean isOldAuthSystemDisabled() {
        return this.getPrefs().getBoolean("oldAuthSystemDisabled", false);
    }

    public void setOldAuthSystemDisabled(boolean flag) {
        getPrefs().edit().putBoolean("oldAuthSystemDisabled", flag).commit();
    }

    /**
     * Key joins profile and main city: profile 42 and city 7 give preferred_organization_42_7.
     * Nothing is saved while the profile id is 0.
     */
    public void savePreferredOrganization(long mainCityId, long organizationIdKey) {
        long profileId = getAuthClient().getProfileId();
        if (profileId != 0)
            this.getPrefs().edit().putLong("preferred_organization_" + profileId + "_" + mainCityId, organizationIdKey).commit();
    }

    public Long getPreferredOrganization(long mainCityId) {
        long profileId = getAuthClient().getProfileId();
        Long result = null;
        if (profileId != 0)
            result = this.getPrefs().getLong("preferred_organization_" + profileId + "_" + mainCityId, 0l);
        // 0 counts as unset, so a missing key and a profile id of 0 both return null.
        return result == null || result == 0l ? null : result;
    }


    /**
     * The title falls back from the active profile name to the organization name, then to the
     * no-organization string; names are used only while the transport is ready.
     */
    public void showConnectionNotification(boolean connected){
        NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm==null) {
            return;
        }
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is created only once; later calls find it by id and skip this block,
                // so changes to these settings do not reach a device where the channel already
                // exists.
                if (nm.getNotificationChannel("estChannel_01") == null) {
                    CharSequence name = "estChannel";
                    String description = "est notification channel";
                    int importance = NotificationManager.IMPORTANCE_LOW;
                    NotificationChannel channel = new NotificationChannel("estChannel_01", name, importance);
                    channel.setDescription(description);
                    channel.setVibrationPattern(new long[]{0});
                    channel.enableVibration(true);
                    nm.createNotificationChannel(channel);
                }
            }
        int icon = connected ? R.drawable.tray_status_ok : R.drawable.tray_status_bad;
        String status = getString(connected ? R.string.app_server_ok : R.string.app_server_fail);
        String title = getString(R.string.app_no_organization);
        DriverConnection controller = this.organizationController;
        if (controller!=null && controller.isTransportReady()) {
            DeviceServerRequest dir = user.credentials.getActiveProfile();
                if (dir!=null) {
                    title= dir.getName();
                } else if (user.organization!=null) {
                    String onm = user.organization.getName();
                    if (onm!=null) {
                        title= onm;
                    }
                }
        }
        // Tapping the notification opens ESTActivity.
        Intent notificationIntent = new Intent(this, ESTActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(title)
                .setContentText(status)
                .setSmallIcon(icon)
                .setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("estChannel_01");
        }

        Notification notification = builder.build();
        // The ongoing flag keeps it from being swiped away; the fixed id 1 means the connected and
        // failed states replace each other, and cancelNotifications removes it.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        nm.notify(1, notification);
    }

    public String getAppVersionName() {
        return "2.5.3.11";
    }

    /**
     * Hard-coded; the startup check in onCreate compares it with the stored LastVersion.
     */
    public int getAppVersionCode() {
        return 269;
    }

}
