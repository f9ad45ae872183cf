/*
 * Launches the app and checks that StartFragment, its first screen, gives way to another fragment
 * without any input.
 */
package est.driver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.driver.frag.StartFragment;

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
            // Polls up to 200 times with ProgramStart.run(100) each, and stops as soon as the
            // fragment changes.
            for (int i = 0; i < 200 && activity.currentFragment instanceof StartFragment; i++) {
                ProgramStart.run(100);
            }
            // On failure the message is whatever ProgramStart.screen reports for the activity.
            assertFalse(ProgramStart.screen(activity), activity.currentFragment instanceof StartFragment);
        } finally {
            standIns.run();
        }
    }
}
