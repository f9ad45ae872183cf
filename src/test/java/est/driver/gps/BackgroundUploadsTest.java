/*
 * Checks two background paths against what startStandIns starts. A track file built from GPS fixes
 * must be posted with the app's upload id and then removed from disk. An uncaught exception on a
 * plain thread must show up in standIns.rest.reports().
 */
package est.driver.gps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.driver.frag.CabinetFragment;
import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.ProgramStart;
import est.stub.tiles.TileServer;

/**
 * Background job: from the start the app gets its upload id from the upload stand-in; GPS fixes a
 * minute apart are saved as a track file, which the uploader posts with that id and then deletes;
 * an exception on a background thread reaches the crash-report stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundUploadsTest {

    private static ProgramStart.StandIns standIns;

    /** Up before the Application is created, which asks for the upload id once, as tools/start does. */
    @BeforeClass
    public static void startStandIns() throws Exception {
        standIns = ProgramStart.startStandIns();
    }

    @AfterClass
    public static void stopStandIns() {
        standIns.run();
    }

    private static boolean trackUploaded(String uuid) {
        for (Map.Entry<String, byte[]> upload : TileServer.received) {
            // A request counts as the track upload when it went to /put-track/v1.0 and the first
            // 32 bytes of its body read as the id.
            if (upload.getKey().equals("/put-track/v1.0") && new String(upload.getValue(), 0, 32).equals(uuid)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void trackIsUploadedWithTheUploadIdAndACrashIsReported() throws Exception {
        ProgramStart.ownBackgroundQueue();
        ESTActivity activity = ProgramStart.launch();
        ProgramStart.waitFor(activity, CabinetFragment.class);
        // The id arrives asynchronously; a length of 32 characters marks it as stored.
        ProgramStart.await("no upload id", () -> ESTApp.instance.getPrefs().getString("apiUUID", "").length() == 32);
        String uuid = ESTApp.instance.getPrefs().getString("apiUUID", "");

        ProgramStart.gpsFix(55.75);
        // Moves the main looper's clock 61 s between the two fixes, running whatever falls due, so
        // the fixes are over a minute apart.
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        ProgramStart.gpsFix(55.76);
        File tracks = new File(Environment.getExternalStorageDirectory(), "est/tracks2");
        // Polls up to 300 times at 100 ms, which is about 30 s of real time.
        for (int i = 0; i < 300 && !trackUploaded(uuid); i++) {
            Thread.sleep(100);
        }
        assertTrue("no track upload", trackUploaded(uuid));
        // An empty tracks2 folder shows the file was deleted after it was posted.
        ProgramStart.await("track file kept", () -> tracks.list().length == 0);

        // The exception is uncaught, so it goes to the thread's default uncaught-exception
        // handler.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash in the background");
        });
        crashing.start();
        crashing.join();
        ProgramStart.await("no crash report", () -> standIns.rest.reports().toString().contains("crash in the background"));
    }
}
