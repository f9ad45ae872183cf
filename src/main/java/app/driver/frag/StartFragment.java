/*
 * Runs the start-up screen. It shows a progress bar and status text, gets runtime permissions,
 * loads countries through the auth client, and then takes one of several routes: server login, the
 * profile chooser, a direct profile switch, or the main cabinet screen. On the server-login route,
 * ServerLogin posts codes to handler, and a 3000 ms timer posts code 7. checkUpdateState acts only
 * once both loadFinished and profileReady are set, and then either offers an update or starts the
 * app. Navigation goes through runWithOptionalDelay, which finishes the progress bar and posts the
 * next screen to the main thread. The optional server update is downloaded, checked against the
 * installed app's signatures, and handed to the package installer.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;

import est.auth.Inner.model.APIError;
import est.auth.Inner.model.UserProfile;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;
import est.auth.callbacks.CountriesOrganizationsCallback;
import est.auth.callbacks.CountryListCallback;
import est.driver.ESTApp;
import app.driver.common.DialogManager;
import app.driver.common.FlipView;
import app.driver.common.ServerLogin;
import app.driver.common.TransitionType;
import est.driver.plus.R;
import est.driver.user.Driver;
import est.driver.utils.FontProvider;
import est.gui.controls.ProgressController;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class StartFragment extends BaseFragment {

    /**
     * Set only by timer message 7. It is one of the two flags checkUpdateState needs.
     */
    private boolean profileReady = false;
    /**
     * Set by handler messages 0, 4, 5 and 6. Message 1 only changes the status text and leaves
     * this flag alone.
     */
    private boolean loadFinished = false;
    /**
     * Created only on the server-login routes of checkStartState. checkUpdateState and the
     * download read its serverInfo.
     */
    ServerLogin updateHelper;

    LinearLayout fliperIndicator;
    FlipView flipView;
    FrameLayout newVersionLayout;

    /**
     * Created in onCreateView. setProgress and runWithOptionalDelay both call it, so they must not
     * run before the view exists.
     */
    private ProgressController progressController;

    private View rootView = null;

    private TextView statusView;
    /**
     * Holds the latest status so that text set before the view exists, as in onCreate, is shown
     * once onCreateView finds statusView.
     */
    private String statusText;
    private Timer timer;

    int[] layouts = new int[]{
            R.layout.f_start_n1
    };

    /**
     * Static, written by the download task and read by installApk, which runs from that task's
     * result.
     */
    static File apkFile;


    protected String rationaleMessage = "Необходимо разрешение на определение местоположения и доступ к памяти";
    protected String deniedMessage = "Разрешение на определение местоположения и/или доступ к памяти не получено";
    protected String settingsMessage = "Откройте Разрешения и разрешите определение местоположения и доступ к памяти";

    /**
     * hasAllPermissions requires every entry here to be granted. The rationale checks in
     * onRequestPermissionsResult list the same four.
     */
    private String[] permissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    };

    /**
     * Static, so the system prompt is shown at most once per process. Later instances of this
     * fragment continue start-up without asking again.
     */
    public static boolean permissionRequested;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ESTApp.instance.mapController.prepare();
        // statusView is still null here, so only statusText is stored, and onCreateView displays
        // it.
        showStatusResource(R.string.start_connect);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View lv = inflater.inflate(R.layout.f_start, container, false);
        statusView = (TextView) lv.findViewById(R.id.start_status);
        TextView version = (TextView) lv.findViewById(R.id.tvVersion);
        TextView version2 = (TextView) lv.findViewById(R.id.tvVersion2);
        Driver driver = getUser();
        // The same text, the version label followed by ": " and the version name, goes into both
        // version views.
        String ver = getString(R.string.start_version) + ": " + ESTApp.instance.getAppVersionName();
        version.setText(ver);
        version2.setText(ver);

        statusView.setText(statusText);

        getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);

        // build variant check without variant-specific setup
        "EST_PLUS_2".hashCode();

        View readyButton = lv.findViewById(R.id.ivNewVersionOk);

        readyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // One saved profile goes through the authorization screen. Any other count goes
                // straight to the main screen. Both paths run without the progress delay.
                if (ESTApp.instance.getAuthClient().getProfileCount() == 1) {
                    runWithOptionalDelay(new Runnable() {
                        @Override
                        public void run() {
                            getEstActivity().showProfileLogin(TransitionType.Standard);
                        }
                    }, false);
                } else {

                    realStartApp(false);
                }


            }
        });

        newVersionLayout = (FrameLayout) lv.findViewById(R.id.flNewVersion);
        flipView = (FlipView) lv.findViewById(R.id.fvFliper);
        fliperIndicator = (LinearLayout) lv.findViewById(R.id.llFliperIndicator);


        // Only the screen width reaches ProgressController. It is measured from the activity's
        // default display.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        progressController = new ProgressController(screenWidth, (FrameLayout) lv.findViewById(R.id.progressBar));
        progressController.setColor(this.getResources().getColor(R.color.color_registration_button));

        progressController.start();


        Log.i("anddr", "Start: " + driver.getDriverId());

        // After 3000 ms the timer thread sends code 7. The handler delivers it on the looper of
        // the thread that created this fragment, where it marks the profile as ready.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(7);
            }
        }, 3000);
        return lv;
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.rootView = view;
        // setProgress only moves forward, so this 25% target is ignored if a higher value was
        // already set.
        setProgress(25, 750);
        // With all permissions granted, start-up continues at once. Otherwise it resumes in
        // onRequestPermissionsResult. If a request was already made in this process, start-up
        // continues here without asking again.
        if (hasAllPermissions()) {
            checkStartState();
        } else if (!permissionRequested) {
            permissionRequested = true;
            requestAllPermissions();
        } else {
            checkStartState();
        }

    }

    /**
     * Stops at the first permission that is not granted. For example, with location granted but
     * phone state denied, the result is false.
     */
    private boolean hasAllPermissions() {
        for (String permission : permissions) {
            if (getContext().checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Runtime requests exist only from Android M. On earlier versions nothing is requested and
     * onRequestPermissionsResult is not called.
     */
    private void requestAllPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, 125);
        }
    }

    private void checkStartState() {

        // onLoaded picks the route from two app flags. When the old auth system is pending, it
        // uses saved credentials. When it is disabled, it uses new-style profiles. Otherwise it
        // runs server login. onStart of this callback leads to the connection error screen.
        ESTApp.instance.authClient.loadCountries(new CountryListCallback() {
            @Override
            public void onLoaded(final ArrayList<Country> countries) {

                // With saved credentials, the server login starts and the old system is marked as
                // not disabled. Without them, the old system is marked as disabled and the cabinet
                // opens after the progress delay.
                if (ESTApp.instance.isOldAuthSystemPending()) {
                    //should login by old api
                    if (getUser().credentials.copyProfiles().size() > 0) {
                        // can login

                        updateHelper = new ServerLogin(getUser());
                        // ServerLogin reports its progress through handler. That is what
                        // eventually sets loadFinished.
                        updateHelper.start(handler);

                        ESTApp.instance.authClient.setLogin(ESTApp.instance.user.getDeviceId2());

                        ESTApp.instance.setOldAuthSystemDisabled(false);
                    } else {

                        ESTApp.instance.setOldAuthSystemDisabled(true);

                        // timeout before
                        runAfterTransition(new Runnable() {
                            @Override
                            public void run() {
                                getEstActivity().showCabinet(TransitionType.Standard);
                                if (ESTApp.instance != null && ESTApp.instance.navigator != null) {
                                    ESTApp.instance.navigator.refreshState();
                                }

                            }
                        });
                    }

                } else if (ESTApp.instance.isOldAuthSystemDisabled()) {

                    ArrayList<UserProfile> profileList = ESTApp.instance.authClient.getProfiles();
                    if (profileList.size() > 0) {

                        // The stored last-used profile id decides which profile is preselected.
                        long lastId = ESTApp.instance.getLastUserProfileId();

                        UserProfile selectedProfile = null;
                        // The loop does not break, so if several profiles share the id, the last
                        // one wins. If none match, the first profile is used. For example, with
                        // ids 3, 7 and 9 and a last id of 5, profile 3 is chosen.
                        for (UserProfile iterator : profileList) {
                            if (iterator.getUserId() == lastId) {
                                selectedProfile = iterator;
                            }
                        }
                        if (selectedProfile == null) {
                            selectedProfile = profileList.get(0);
                        }

                        // A direct start needs valid tokens, exactly one profile, no code request
                        // possible, and an inactive profile. For example, two profiles with valid
                        // tokens still go to the chooser.
                        if (!selectedProfile.hasValidTokens()) {
                            showProfileChooser(profileList, selectedProfile);
                        } else if (profileList.size() > 1 || selectedProfile.canRequestCode() || selectedProfile.isActive()) {
                            showProfileChooser(profileList, selectedProfile);

                        } else {
                            startWithProfile(selectedProfile);
                        }

                    } else {
                        // timeout before
                        runAfterTransition(new Runnable() {
                            @Override
                            public void run() {
                                getEstActivity().showCabinet(TransitionType.Standard);
                                // After 800 ms the drawer opens if setup is left; the
                                // drawer state is refreshed right away.
                                ESTApp.instance.navigator.openDrawerIfAllowed(800);

                                if (ESTApp.instance != null && ESTApp.instance.navigator != null) {
                                    ESTApp.instance.navigator.refreshState();

                                }

                            }
                        });
                    }
                } else {
                    // start server login
                    updateHelper = new ServerLogin(getUser());
                    // This route is taken when the old system is neither pending nor disabled. Its
                    // results reach handler like those of the first branch.
                    updateHelper.start(handler);
                    ESTApp.instance.authClient.setLogin(ESTApp.instance.user.getDeviceId2());
                }
            }

            @Override
            public void onStart() {
                // The two delayed runs are nested, so the error screen appears about 4400 ms after
                // onStart, each run waiting 2200 ms.
                runAfterTransition(new Runnable() {
                    @Override
                    public void run() {
                        runAfterTransition(new Runnable() {
                            @Override
                            public void run() {

                                getEstActivity().showConnectionErrorScreen(TransitionType.Standard, true);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * requestCode and the result arrays are not read. The outcome is checked again through
     * hasAllPermissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        if (!hasAllPermissions()) {
            // If the system would still show a rationale for any of the four permissions, the
            // request is repeated and start-up waits for the next result.
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION) ||
                    shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
                    || shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                requestAllPermissions();
            } else {

                // When no rationale is available, a snackbar offers the settings screen. The
                // snackbar needs rootView, which onViewCreated sets.
                if (rootView != null) {
                    Snackbar.make(rootView, rationaleMessage, Snackbar.LENGTH_LONG)
                            .setAction("НАСТРОЙКИ", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openAppSettings();
                                    if (getContext() != null) {
                                        Toast.makeText(getContext(), settingsMessage, Toast.LENGTH_LONG).show();
                                    }
                                }
                            })
                            .show();
                }


                // Start-up continues even though some permissions are missing.
                checkStartState();
            }
        } else {

            // The auth client is attached and the location tracker is rebuilt only after every
            // permission is granted, before start-up continues.
            ESTApp.instance.authClient.attach(getContext());
            ESTApp.instance.recreateLocationTracker();
            checkStartState();
        }

    }

    /**
     * Opens the system details page for this package. The result is requested from the app's
     * activity with code 125.
     */
    private void openAppSettings() {
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getEstActivity().getPackageName()));
        ESTApp.instance.getActivity().startActivityForResult(intent, 125);
    }


    /**
     * Switches to the chosen profile. The callbacks then open the cabinet, country selection,
     * organization selection or an error view, depending on which stage answers.
     */
    private void startWithProfile(UserProfile selectedProfile) {
        ESTApp.instance.authClient.switchProfile(selectedProfile, false, new CountriesOrganizationsCallback() {
            @Override
            public void onStart() {
                getEstActivity().showCabinet(TransitionType.Standard);
            }

            @Override
            public void onCountriesLoaded(ArrayList<Country> countries) {
                getEstActivity().showCountrySelect(countries, TransitionType.Standard);
            }

            @Override
            public void onFinish() {
                getEstActivity().showCabinet(TransitionType.Standard);
            }

            // With exactly one organization, and with the app and its user present, that
            // organization is chosen automatically and the cabinet opens. Any other count shows
            // the selection screen.
            @Override
            public void onOrganizationsLoaded(ArrayList<Organization> organizations) {
                if (ESTApp.instance != null && ESTApp.instance.user != null && organizations.size() == 1) {
                    selectOrganization(organizations.get(0));

                    getEstActivity().showCabinet(TransitionType.Standard);
                } else {
                    getEstActivity().showOrganizationSelection(organizations, true, true, TransitionType.Next);
                }

            }

            // onFailure shows the error and then the connection error screen. onError only shows
            // the error.
            @Override
            public void onFailure(APIError error) {

                showApiError(error);
                getEstActivity().showConnectionErrorScreen(TransitionType.Standard, false);

            }

            @Override
            public void onError(APIError error) {
                showApiError(error);
            }
        });

    }


    /**
     * The list is used only for its size. selectedProfile is the one the PIN pager opens with.
     */
    private void showProfileChooser(final ArrayList<UserProfile> profileList, final UserProfile selectedProfile) {

        // Four or more profiles skip the animation. For example, 3 profiles give Standard and 4
        // give NoAnimation.
        final TransitionType transitionType = profileList.size() >= 4 ? TransitionType.NoAnimation : TransitionType.Standard;

        runAfterTransition(new Runnable() {
            @Override
            public void run() {

                getEstActivity().showPinCodePager(selectedProfile, transitionType);
            }
        });

    }

    private void runAfterTransition(final Runnable runnable) {
        runWithOptionalDelay(runnable, true);
    }


    private final Handler mainHandler = new Handler();

    /**
     * The highest target passed to setProgress so far. Because of it, the bar never animates
     * backwards.
     */
    private int progressValue = 0;

    /**
     * With a delay, the bar animates to 100 over 1500 ms, and after 2200 ms it is finished and the
     * action is posted. Without a delay, it is finished and posted at once. In both cases the
     * action runs as a later message on mainHandler.
     */
    private void runWithOptionalDelay(final Runnable runnable, boolean withDelay) {
        if (withDelay) {
            setProgress(100, 1500);

            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressController.finish();
                    mainHandler.post(runnable);
                }
            }, 2200);
        } else {
            progressController.finish();
            mainHandler.post(runnable);

        }
    }

    /**
     * Only higher targets are applied. For example, 25 then 60 then 100 all animate, but a later
     * call with 60 after 100 does nothing.
     */
    protected void setProgress(int i, int delay) {
        if (i > progressValue) {

            progressValue = i;
            progressController.animateTo(i, delay);
        }
    }

    // message codes come from ServerLogin and from the start timer (7)
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // An exception thrown in any branch, including inside checkUpdateState, is swallowed
            // and that message has no further effect.
            try {
                // Messages 0, 4, 5 and 6 set loadFinished, and message 7 sets profileReady.
                // Whichever of the two arrives second triggers the update check.
                switch (msg.what) {
                    case 4:
                        showStatusResource(R.string.start_noconnect);
                        loadFinished = true;
                        checkUpdateState();
                        break;

                    case 5: {
                        showStatusResource(R.string.start_conn_ok);
                        loadFinished = true;
                        checkUpdateState();
                    }
                    break;

                    case 6:
                        showStatusResource(R.string.start_noactiveprof);
                        loadFinished = true;
                        checkUpdateState();
                        break;

                    case 0:
                        showStatusResource(R.string.start_timeout);
                        loadFinished = true;
                        checkUpdateState();
                        break;

                    case 1:
                        showStatusResource(R.string.start_gotprofile);
                        break;

                    case 7:
                        profileReady = true;
                        checkUpdateState();
                        break;
                }
            } catch (Exception ignored) {
            }
        }
    };

    void showStatusResource(int val) {
        Log.w("anddr", "START setStatus " + getString(val));
        setStatusText(getString(val));
    }

    /**
     * Safe to call before the view exists. The text is kept and shown when onCreateView runs.
     */
    void setStatusText(String s) {
        statusText = s;
        if (statusView != null) {
            statusView.setText(statusText);
        }
    }


    /**
     * Runs every time one of the two flags is set, but acts only once both are true. Its 60%
     * progress target matters only on the first call.
     */
    void checkUpdateState() {
        Log.i("anddr", "StartApp: " + loadFinished + " " + profileReady);
        setProgress(60, 1650);

        if (loadFinished && profileReady) {

            if (getUser() == null) {
                finishActivity();
            }

            // A server URL means an update exists. getMan() equal to 1 makes it required, so the
            // choice is to load it or quit. Any other value lets the user skip and continue.
            if (updateHelper.serverInfo != null && updateHelper.serverInfo.getUrl() != null) {

                if (updateHelper.serverInfo.getMan() != null && updateHelper.serverInfo.getMan() == 1) {
                    // нужна загрузка с сервера
                    DialogManager.show(0,
                            R.string.ahtung, R.string.start_needrefresh,
                            R.string.start_load, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showUpdateDialog();
                                }
                            }, R.string.start_nowork, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finishActivity();
                                }
                            });
                } else {
                    // загрузка опциональна
                    DialogManager.show(0,
                            R.string.ahtung, R.string.start_newrefresh,
                            R.string.start_load, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showUpdateDialog();
                                }
                            }, R.string.start_noload, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startOrCheckVersion();
                                }
                            });
                }
            } else {
                // Уведомление о том, что есть новая версия программы
                startOrCheckVersion();
            }
        }
    }

    void startOrCheckVersion() {

        // The stored "newVersion" flag only matters with one saved profile, which opens authorization.
        // All other cases open the main screen after the progress delay.
        if (getPreferences().getBoolean("newVersion", false)) {

            // With the flag set and exactly one profile, the login screen opens with no delay.
            if (ESTApp.instance.getAuthClient().getProfileCount() == 1) {
                runWithOptionalDelay(new Runnable() {
                    @Override
                    public void run() {
                        getEstActivity().showProfileLogin(TransitionType.Standard);
                    }
                }, false);
            } else {
                realStartApp(true);
            }
        } else {
            realStartApp(true);
        }

    }

    /**
     * isTimeout only decides whether the 2200 ms progress delay comes before the cabinet opens.
     */
    void realStartApp(boolean isTimeout) {

        Log.w("anddr", "START realStartApp");

        runWithOptionalDelay(new Runnable() {
            @Override
            public void run() {
                getEstActivity().showCabinet(TransitionType.Standard);
            }
        }, isTimeout);

    }

    /**
     * The store choice opens the store and closes the activity. The server choice starts the
     * download and leaves this screen open to show progress.
     */
    void showUpdateDialog() {
        DialogManager.show(0, R.string.wherefrom, "", R.string.start_upd_market,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMarket();
                        finishActivity();
                    }
                }, R.string.start_upd_server, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startServerDownload();
                    }
                });
    }

    /**
     * Without an app that handles the store link, a short toast is shown instead.
     */
    void openMarket() {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        goToMarket.setData(Uri
                .parse("market://details?id=est.driver"));
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getEstActivity(),
                    getString(R.string.start_nomarket),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * No parameters are passed. The download URL comes from updateHelper.serverInfo.
     */
    void startServerDownload() {
        try {
            showStatusResource(R.string.start_loading);
            new ApkDownloadTask().execute();
        } catch (Exception ignored) {
        }
    }

    /**
     * The file is shared through FileProvider with read permission granted to the installer, and
     * the activity then closes. Any exception is swallowed, so nothing happens on failure.
     */
    void installApk() {
        try {
            showStatusResource(R.string.start_upd_install);

            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(FileProvider.getUriForFile(getEstActivity(), "est.driver.plus.provider", apkFile),
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);

            finishActivity();
        } catch (Exception ignored) {
        }
    }

    // скачивание файла
    public class ApkDownloadTask extends AsyncTask<String, String, Boolean> {
        /**
         * The download runs on the AsyncTask worker thread. The result is handled on the main
         * thread in onPostExecute.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            return downloadApk(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleDownloadResult(result);
        }

        /**
         * The params are not used. The file always goes to the same path, so each download
         * overwrites the last one.
         */
        @SuppressWarnings("deprecation")
        protected Boolean downloadApk(String... params) {
            try {
                // загрузка файла
                int count;
                // The folder sits under the app's own external files directory and is created when
                // missing.
                File dir = new File(getEstActivity().getExternalFilesDir(null), "fleet_logs");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                apkFile = new File(dir, "fleetdriver.apk");

                URL url = new URL(updateHelper.serverInfo.getUrl());
                URLConnection connection = url.openConnection();
                connection
                        .setRequestProperty(
                                "User-Agent",
                                "Mozilla/5.0 (Linux; U; Android 2.0.1; en-us; Droid Build/ESD56) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");
                // getting file length
                int lenghtOfFile = connection.getContentLength();
                // When the server sends no length, 3000000 bytes is assumed for the percentage.
                // For example, after 1500000 bytes the status shows 50 %.
                if (lenghtOfFile < 0) {
                    lenghtOfFile = 3000000;
                }

                InputStream input = connection.getInputStream();
                BufferedInputStream stream = new BufferedInputStream(input);
                // output stream to write file
                FileOutputStream output = new FileOutputStream(apkFile);

                // Reads in chunks of up to 100000 bytes. Each chunk updates the status once.
                byte data[] = new byte[100000];

                long total = 0;

                while ((count = stream.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    final int percent = (int) (total * 100 / lenghtOfFile);
                    // The status view can only be changed on the UI thread, so each percentage is
                    // posted there.
                    getEstActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateDownloadProgress(percent);
                        }
                    });

                    output.write(data, 0, count);
                }

                output.close();

                // A file whose signatures do not match the installed app is deleted, and no
                // install follows.
                if (!hasMatchingSignature(apkFile)) {
                    apkFile.delete();
                    return false;
                }
            } catch (Throwable e) {
                return false;
            }
            return true;
        }

        @SuppressWarnings("deprecation")
        private boolean hasMatchingSignature(File apk) throws PackageManager.NameNotFoundException {
            PackageManager pm = getEstActivity().getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getEstActivity().getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        }

        /**
         * Only a true result leads to installApk.
         */
        protected void handleDownloadResult(Boolean result) {
            if (result) {
                installApk();
            }
        }
    }

    /**
     * Shows the downloaded-label text followed by the percent and " %". Errors, such as the
     * fragment being detached, are ignored.
     */
    void updateDownloadProgress(int percent) {
        try {
            setStatusText(getString(R.string.start_downloaded) + percent + " %");
        } catch (Exception ignored) {
        }
    }

    /**
     * newInstance returns a fresh StartFragment, while createInstance returns null.
     */
    @Override
    public BaseFragment newInstance() {
        return new StartFragment();
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }


    @Override
    public boolean hasTopBar() {
        return true;
    }

    /**
     * The side menu stays off on this screen.
     */
    @Override
    public boolean isSideMenuEnabled() {
        return false;
    }

    @Override
    public void onBeforeLoad() {

    }

    /**
     * Back from the start screen closes the whole activity.
     */
    @Override
    public void navigateBack() {
        finishActivity();
    }
}
