package est.driver;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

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
import java.util.concurrent.TimeUnit;

import est.stub.auth.AuthServer;
import est.stub.dispatch.DispatchServer;
import est.stub.tiles.TileServer;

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
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProgramStart {

    /** Starts the dispatch login (7010) and server (7011), REST (8480) and tile (8490) stand-ins. */
    public static Runnable startStandIns() throws IOException {
        final DispatchServer login = DispatchServer.start(7010);
        final DispatchServer server = DispatchServer.start(7011);
        login.serverAddress = server.serverAddress;
        final AuthServer.Handle rest = AuthServer.start(8480);
        final com.sun.net.httpserver.HttpServer tiles = TileServer.start(8490);
        return () -> {
            login.stop();
            server.stop();
            rest.stop();
            tiles.stop(0);
        };
    }

    /**
     * ESTActivity set up as a new user starts the app, having allowed the permissions that
     * StartFragment asks for (Robolectric shows no prompt to answer).
     */
    public static ESTActivity launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        return Robolectric.buildActivity(ESTActivity.class).setup().get();
    }

    /** The screen ESTActivity shows in its frame. */
    public static String screen(ESTActivity activity) {
        return activity.currentFragment == null ? "(none)" : activity.currentFragment.getClass().getSimpleName();
    }

    /** Lets the program run for the given time: the main looper's clock and tasks, and the real time the stand-ins answer in. */
    public static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    @Test
    public void start() throws Exception {
        long seconds = Long.getLong("start.seconds", 15);
        ESTActivity activity = launch();
        String last = null;
        for (long s = 0; s <= seconds; s++) {
            String now = screen(activity);
            if (!now.equals(last)) {
                System.out.println(s + " s: showing " + now);
                last = now;
            }
            run(1000);
        }
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("showing " + screen(activity) + "; window written to " + png);
    }

    public static void main(String[] args) throws IOException {
        Runnable standIns = startStandIns();
        Result result = JUnitCore.runClasses(ProgramStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        standIns.run();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
