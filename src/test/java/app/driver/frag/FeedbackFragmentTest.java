package app.driver.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.ProgramStart;
import est.driver.plus.R;
import est.stub.auth.AuthServer;

/**
 * About and feedback job: signed in with an e-mail to answer to and to the dispatch stand-in, the
 * drawer's about row, its feedback tab and the comment button open the feedback screen; a blank
 * message is refused, a written one reaches the feedback stand-in and the app says it was sent
 * (once the driver has left the screen, the answer takes him nowhere);
 * before the dispatch sign-in no feedback can be built, and the app says it failed.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {

    @Test
    public void writtenFeedbackReachesTheStandInAndIsReportedSent() throws Exception {
        ProgramStart.ownBackgroundQueue();
        ProgramStart.StandIns standIns = ProgramStart.startStandIns();
        try {
            ESTActivity activity = ProgramStart.launch();
            ProgramStart.signIn(activity);
            ProgramStart.signInToDispatch();

            View feedback = openFeedback(activity);

            feedback.findViewById(R.id.txv_send).performClick();
            assertEquals(activity.getString(R.string.bf_err_nomessage), ShadowToast.getTextOfLatestToast());

            ((EditText) feedback.findViewById(R.id.fr_feedback_message)).setText("The map is slow");
            feedback.findViewById(R.id.txv_send).performClick();
            ProgramStart.await("not sent", () -> activity.getString(R.string.fb_sended).equals(ShadowToast.getTextOfLatestToast()));
            List<String> received = standIns.rest.reports();
            assertEquals(1, received.size());
            assertTrue(received.get(0), received.get(0).contains("message=The map is slow"));
            assertTrue(received.get(0), received.get(0).contains("callsign=101"));

            // sent again, its answer held until the cabinet is opened from the drawer: it stays
            List<Runnable> held = new ArrayList<>();
            ShadowPausedAsyncTask.overrideExecutor(held::add);
            feedback = openFeedback(activity);
            ((EditText) feedback.findViewById(R.id.fr_feedback_message)).setText("Thanks");
            feedback.findViewById(R.id.txv_send).performClick();
            ProgramStart.openDrawerRow(activity, 0);
            ProgramStart.waitFor(activity, CabinetFragment.class);
            held.forEach(Executors.newSingleThreadExecutor()::execute);
            ProgramStart.await("not sent again", () -> standIns.rest.reports().size() == 2);
            ProgramStart.run(1000);
            assertEquals("CabinetFragment", ProgramStart.screen(activity));
        } finally {
            ESTApp.instance.organizationController.reset();
            standIns.run();
        }
    }

    @Test
    public void feedbackThatCannotBeBuiltBeforeTheDispatchSignInIsReportedFailed() throws Exception {
        ProgramStart.StandIns standIns = ProgramStart.startStandIns();
        try {
            ESTActivity activity = ProgramStart.launch();
            ProgramStart.signIn(activity);
            View feedback = openFeedback(activity);
            ((EditText) feedback.findViewById(R.id.fr_feedback_message)).setText("The map is slow");
            feedback.findViewById(R.id.txv_send).performClick();
            assertEquals(activity.getString(R.string.fb_error), ShadowToast.getTextOfLatestToast());
            assertTrue(standIns.rest.reports().isEmpty());
        } finally {
            standIns.run();
        }
    }

    /** The drawer's about row, its feedback tab and the comment button. */
    private static View openFeedback(ESTActivity activity) throws Exception {
        ProgramStart.openDrawerRow(activity, 3);
        View about = ProgramStart.waitFor(activity, AboutPagerFragment.class);
        about.findViewById(R.id.tabTitleFrameL1).performClick();
        ProgramStart.run(500);
        about.findViewById(R.id.commentButton).performClick();
        return ProgramStart.waitFor(activity, FeedbackFragment.class);
    }
}
