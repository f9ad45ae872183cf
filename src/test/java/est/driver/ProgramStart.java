/*
 * Shared driving kit for the Robolectric tests, plus a runnable start. It starts stub dispatch,
 * REST and tile servers on fixed local ports, builds the activity, and advances the program by
 * stepping the main looper's clock while sleeping real time so the servers' replies arrive.
 * Screens are reached through waitFor and await, which poll ESTActivity.currentFragment or a
 * condition in 100 ms steps and fail with a message at their limit. The usual order is
 * startStandIns, launch, signIn, then joinOrganization; StandIns.run comes last, since it ends the
 * program before the servers go. Keypad and numpad helpers map each digit character to its key id
 * by subtracting '0'.
 */
package est.driver;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import app.driver.common.CallController;
import app.driver.common.NumberTV;
import app.driver.common.ServerLogin;
import app.driver.frag.CabinetFragment;
import app.driver.frag.CountrySelectFragment;
import app.driver.frag.EmailLoginFragment;
import app.driver.frag.LoginPasswordFragment;
import app.driver.frag.SetPincodeFragment;
import est.driver.plus.R;
import est.driver.user.Driver;

import est.stub.auth.AuthServer;
import est.stub.dispatch.DispatchServer;
import est.stub.tiles.TileServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (tools/start, see README): starts the stand-ins of stubs/ on this machine,
 * then the program under Robolectric: the Application from the manifest, ESTActivity set up and
 * left to go on as the code decides. It prints each screen that shows and, at the end, writes
 * the window to target/screen.png. Not a test: main runs it through JUnit so that Robolectric
 * hosts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
public class ProgramStart {

    /** The stand-ins the start runs; run() ends the program (see finish) and stops them all. */
    public static class StandIns implements Runnable {
        /**
         * Dispatch stub on 7010 whose serverAddress is set to that of the one on 7011.
         */
        public final DispatchServer login;
        public final DispatchServer server;
        public final AuthServer.Handle rest;
        private final com.sun.net.httpserver.HttpServer[] tiles;

        StandIns() throws IOException {
            login = DispatchServer.start(7010);
            server = DispatchServer.start(7011);
            // server's address is read here, so server must be started before this copy is made.
            login.serverAddress = server.serverAddress;
            rest = AuthServer.start(8480);
            // Whatever the dispatch stub reports through its paid hook is handed to the REST
            // stub's addReceipt.
            server.paid = rest::addReceipt;
            // The tile stub on 8490 and the upload answers on 8200 and 8359, kept only so run can
            // stop them.
            tiles = new com.sun.net.httpserver.HttpServer[] {TileServer.start(8490), TileServer.start(8200), TileServer.start(8359)};
        }

        @Override
        public void run() {
            // The program is ended before the servers stop, and only when an application instance
            // exists, since finish dereferences ESTApp.instance.
            if (ESTApp.instance != null)
                finish();
            login.stop();
            server.stop();
            rest.stop();
            for (com.sun.net.httpserver.HttpServer t : tiles) {
                // A delay of 0 seconds stops each tile server without waiting for exchanges still
                // in progress.
                t.stop(0);
            }
        }
    }

    /**
     * Starts the dispatch login (7010) and server (7011), REST (8480) and tile (8490) stand-ins,
     * and the upload answers on 8200 and 8359, as TileServer.main does.
     */
    public static StandIns startStandIns() throws IOException {
        // The ports are fixed, so only one set can run at a time; the previous set must have been
        // stopped with run.
        return new StandIns();
    }

    /**
     * ESTActivity set up as a new user starts the app, having allowed the permissions that
     * StartFragment asks for (Robolectric shows no prompt to answer).
     */
    public static ESTActivity launch() {
        // Granted before the activity is built, so checks made during its setup already see them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        // setup() carries the activity through create, start, resume and visible; calling launch
        // again in a test builds a new activity, standing for the next start of the program.
        return Robolectric.buildActivity(ESTActivity.class).setup().get();
    }

    /** The screen ESTActivity shows in its frame. */
    public static String screen(ESTActivity activity) {
        // Gives "(none)" when no fragment is set, so the result can always be compared as a
        // string.
        return activity.currentFragment == null ? "(none)" : activity.currentFragment.getClass().getSimpleName();
    }

    /** Lets the program run for the given time: the main looper's clock and tasks, and the real time the stand-ins answer in. */
    public static void run(long millis) throws InterruptedException {
        // Moves in 50 ms steps, each advancing the looper's clock and sleeping the same real time,
        // so background threads and the servers keep pace; the total rounds up to a multiple of
        // 50: run(120) loops at t = 0, 50 and 100, 150 ms in all.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** Lets the program run until the condition holds, for at most 10 s, and fails saying what is missing otherwise. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        // At most 100 rounds of run(100), 10 s of both clocks; the condition is called once more
        // for the assertion, so it is called repeatedly and must not change state.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            run(100);
        }
        assertTrue(what, condition.call());
    }

    /** Lets the program run until it shows the given screen, for at most 20 s, and returns the screen's view. */
    public static View waitFor(ESTActivity activity, Class<?> screen) throws InterruptedException {
        // A screen counts as shown only once its fragment has a view, since callers look up
        // widgets in it at once; the limit is 200 rounds of 100 ms, 20 s.
        for (int i = 0; i < 200 && !(screen.isInstance(activity.currentFragment) && activity.currentFragment.getView() != null); i++) {
            run(100);
        }
        // Compares simple names, so the failure message names both screens; the shown screen must
        // be exactly the given class, not a subclass.
        assertEquals(screen.getSimpleName(), screen(activity));
        return activity.currentFragment.getView();
    }

    /**
     * Key ids indexed by digit value, so keys[7] is flKey7.
     */
    private static final int[] keys = {R.id.flKey0, R.id.flKey1, R.id.flKey2, R.id.flKey3, R.id.flKey4,
            R.id.flKey5, R.id.flKey6, R.id.flKey7, R.id.flKey8, R.id.flKey9};

    /** Types the digits on a screen's keypad (flKey0 to flKey9). */
    public static void typeKeys(View screen, String digits) {
        for (char digit : digits.toCharArray()) {
            // digit - '0' turns '7' into 7; any character other than 0 to 9 gives an index outside
            // the array and throws.
            screen.findViewById(keys[digit - '0']).performClick();
        }
    }

    /**
     * Signs in as a user does from the cabinet: the drawer's top area, the stand-in's phone on the
     * keypad, its password, the profile's PIN 1234; returns when the next screen (the country list
     * for a new user) shows.
     */
    public static void signIn(ESTActivity activity) throws InterruptedException {
        // The phone is the ten digits after the country code, as signInAs types them on the
        // keypad.
        signInAs(activity, "9990000001", "secret");
        // A new sign-in asks for a PIN to be set, here 1234, the value tests then check for.
        typeKeys(waitFor(activity, SetPincodeFragment.class), "1234");
        waitFor(activity, CountrySelectFragment.class);
    }

    /**
     * Signs in to the dispatch stand-in as StartFragment and PinEntryFragment join it (the
     * server's profiles, then callsign and PIN) and waits for the link's session.
     */
    public static void signInToDispatch() throws Exception {
        Driver user = ESTApp.instance.user;
        // ServerLogin is given a main-looper handler, and the await below steps that looper while
        // it waits for the profiles.
        new ServerLogin(user).start(new Handler(Looper.getMainLooper()));
        await("no profiles", () -> !user.credentials.copyProfiles().isEmpty());
        user.reset();
        // Takes the first profile in the map's iteration order, with callsign 101 and PIN 1234.
        user.credentials.setActiveProfile(user.credentials.copyProfiles().values().iterator().next(),
                new CallController.CallEntry("101", 1), "1234");
        ESTApp.instance.stopOrganizationController();
        // A connection state above -100 is what these tests take as an open session.
        await("no session", () -> user.driverState.getConnectionState() > -100);
    }

    /**
     * Signs in from the drawer as signIn does, as another person of the stand-in: by e-mail, or by
     * phone (the digits after the country code) on the keypad, and password. The caller waits for
     * the screen that follows (the PIN for a person with a phone, the cabinet without).
     */
    public static void signInAs(ESTActivity activity, String login, String password) throws InterruptedException {
        waitFor(activity, CabinetFragment.class);
        activity.findViewById(R.id.sideMenuTopArea).performClick();
        View screen = waitFor(activity, EmailLoginFragment.class);
        // An @ chooses the e-mail mode, which frameChangeMode switches to before the text is
        // typed; anything else is typed as phone digits and must contain only digits.
        if (login.contains("@")) {
            screen.findViewById(R.id.frameChangeMode).performClick();
            ((EditText) screen.findViewById(R.id.etMail)).setText(login);
            screen.findViewById(R.id.registrationButton).performClick();
        } else {
            typeKeys(screen, login);
            screen.findViewById(R.id.registrationButtonPhone).performClick();
        }
        // Both modes lead to the password screen; the caller waits for the screen after it.
        screen = waitFor(activity, LoginPasswordFragment.class);
        ((EditText) screen.findViewById(R.id.etPass)).setText(password);
        screen.findViewById(R.id.registrationButton).performClick();
    }

    private static final int[] numpadKeys = {R.id.numpad_num0, R.id.numpad_num1, R.id.numpad_num2, R.id.numpad_num3,
            R.id.numpad_num4, R.id.numpad_num5, R.id.numpad_num6, R.id.numpad_num7, R.id.numpad_num8, R.id.numpad_num9};

    /** Taps a number box (NumberTV, or the frame around it that takes the tap) and types the digits over what it held on the screen's numpad. */
    public static void typeNumpad(View screen, int box, String digits) {
        NumberTV field = screen.findViewById(box);
        (field.isClickable() ? field : (View) field.getParent()).performClick();
        // Presses numpad_num12 once for each character the box held, so a box showing 150 gets
        // three presses before the new digits.
        for (int n = field.getText().length(); n > 0; n--) {
            screen.findViewById(R.id.numpad_num12).performClick();
        }
        for (char digit : digits.toCharArray()) {
            screen.findViewById(numpadKeys[digit - '0']).performClick();
        }
    }

    /** Clicks the drawer's row at the given position (0 main screen, 1 network, 2 settings, 3 about, 4 exit). */
    public static void openDrawerRow(ESTActivity activity, int position) {
        android.widget.ListView rows = activity.findViewById(R.id.left_drawer);
        // The row view comes from the adapter, not from the list's children, so the click works
        // even before the list has laid out its rows; the id passed is the position.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
    }

    /**
     * After signIn: picks the stand-in's country and city on their lists; its one organization is
     * joined by itself; waits for the cabinet and the organization's dispatch session.
     */
    public static void joinOrganization(ESTActivity activity) throws Exception {
        // Both lists are answered the same way, by their first row, the stub's country and then
        // its city.
        for (Class<?> list : new Class<?>[] {CountrySelectFragment.class, app.driver.frag.CitySelectFragment.class}) {
            android.widget.ListView rows = waitFor(activity, list).findViewById(R.id.listView);
            rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        }
        waitFor(activity, CabinetFragment.class);
        // driverData is awaited as well, since an open session alone does not mean the driver's
        // data has arrived.
        await("no session", () -> ESTApp.instance.user.driverState.getConnectionState() > -100
                && ESTApp.instance.user.driverState.driverData != null);
    }

    /**
     * Gives this run's AsyncTasks a queue of their own, serial as AsyncTask's, as each start of
     * the program on a device has: the tasks earlier tests left in the shared one (location lookups
     * wait up to 15 s each) would hold them back. Robolectric drops it after the test.
     */
    public static void ownBackgroundQueue() {
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(java.util.concurrent.Executors.newSingleThreadExecutor());
    }

    /** The drawer's top area, signed in as the stand-in's driver (who has an e-mail), opens the driver card. */
    public static View openDriverCard(ESTActivity activity) throws Exception {
        activity.findViewById(R.id.sideMenuTopArea).performClick();
        return waitFor(activity, app.driver.frag.DriverCardPagerFragment.class);
    }

    /**
     * Ends the program as finishApp does, after taking its drawer off the session's status: REST
     * calls it still has in flight, refused by the next test's stand-in, would otherwise clear its
     * session and report "signed out" to the drawer, which acts on the next test's program.
     */
    public static void finish() {
        // Must come before finishApp, so nothing the ending program still reports reaches the
        // drawer.
        ESTApp.instance.authClient.setStatusListener(null);
        ESTApp.instance.finishApp();
    }

    /** A GPS fix at the latitude (longitude 37.6) reported by the location manager; the main looper then runs what it sets off. */
    public static void gpsFix(double latitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(37.6);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) ESTApp.instance.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Runs what the simulated location posted on the main looper, so its effects are in place
        // when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A made-up picture of one colour, handed to the shown screen's result handler as the gallery returns it (request 1333) under the given address. */
    public static void pickPicture(ESTActivity activity, int color, String address) {
        // 640 by 480 pixels of one colour; PNG ignores the quality value of 100, so the bytes
        // depend only on size and colour.
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        android.net.Uri uri = android.net.Uri.parse(address);
        // Opening the given uri through the content resolver now yields these PNG bytes.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(png.toByteArray()));
        // Called directly on the shown fragment, so that fragment must be the one that asked the
        // gallery for a picture.
        activity.currentFragment.onActivityResult(1333, android.app.Activity.RESULT_OK, new android.content.Intent().setData(uri));
    }

    @Test
    public void start() throws Exception {
        // Seconds to run, taken from the start.seconds system property, 15 when unset.
        long seconds = Long.getLong("start.seconds", 15);
        ESTActivity activity = launch();
        String last = null;
        // s runs from 0 to seconds inclusive, so the default gives 16 one-second steps; a screen
        // is printed only when it differs from the last one.
        for (long s = 0; s <= seconds; s++) {
            String now = screen(activity);
            if (!now.equals(last)) {
                System.out.println(s + " s: showing " + now);
                last = now;
            }
            run(1000);
        }
        View window = activity.getWindow().getDecorView();
        // The class's qualifiers set a 360 by 640 dp screen at xhdpi, twice mdpi, so 720 by 1280
        // pixels; the native graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory; FileOutputStream throws if target does
        // not exist there.
        File png = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("showing " + screen(activity) + "; window written to " + png);
    }

    public static void main(String[] args) throws IOException {
        // The servers start here, outside JUnit, because start() only launches the program.
        Runnable standIns = startStandIns();
        Result result = JUnitCore.runClasses(ProgramStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Stopped after the run whatever its result; the exit code is 0 only if start() passed.
        standIns.run();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
