/*
 * Two Robolectric checks of startup: that the start screen gives way to another fragment within
 * about 20 s of run time, and that CrashReporter sends its report before handing the exception to
 * the default handler. Each test starts the servers through ProgramStart.startStandIns and stops
 * them in finally.
 */
package est.driver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.driver.common.CrashReporter;
import app.driver.frag.StartFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startScreenHandsOverToTheNextScreen() throws Exception {
        Runnable standIns = ProgramStart.startStandIns();
        try {
            ESTActivity activity = ProgramStart.launch();
            assertTrue(activity.currentFragment instanceof StartFragment);
            // Up to 200 steps of 100 ms (about 20 s), stopping once the fragment changes; a
            // failure message names the screen reached.
            for (int i = 0; i < 200 && activity.currentFragment instanceof StartFragment; i++) {
                ProgramStart.run(100);
            }
            assertFalse(ProgramStart.screen(activity), activity.currentFragment instanceof StartFragment);
        } finally {
            standIns.run();
        }
    }

    @Test
    public void aCrashIsReportedBeforeItIsHandedOn() throws Exception {
        ProgramStart.StandIns standIns = ProgramStart.startStandIns();
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        try {
            List<String> reportedFirst = new ArrayList<>();
            // The replacement handler copies the reports that exist at hand-off time, so exactly
            // one report proves it was sent first.
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> reportedFirst.addAll(standIns.rest.reports()));
            new CrashReporter(ESTApp.instance.getAppVersionName()).uncaughtException(Thread.currentThread(), new IllegalStateException("meter stuck"));
            assertEquals(1, reportedFirst.size());
            assertTrue(reportedFirst.get(0), reportedFirst.get(0).contains("meter stuck"));
        } finally {
            // Restores the process-wide handler, so later tests keep the one that was installed
            // before.
            Thread.setDefaultUncaughtExceptionHandler(installed);
            standIns.run();
        }
    }
}
