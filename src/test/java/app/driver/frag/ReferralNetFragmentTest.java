/*
 * A single test follows the referral screens from signed out to joined. It checks the intro
 * screen, the code and the split link on the network page, and the SMS, e-mail and QR invites. It
 * ends by checking that the drivers panel has six level pages. Every step waits for the expected
 * fragment through ProgramStart, and the finally block resets the shared connection and runs the
 * standIns Runnable.
 */
package app.driver.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.ProgramStart;
import est.driver.frag.referral.DummyReferralFragment;
import est.driver.plus.R;
import est.stub.dispatch.DispatchServer;

/**
 * Referral network job: signed out, the drawer's network row shows the intro; signed in and joined
 * to the stand-in's organization (an active driver profile), it shows the network with the code
 * and invite link the dispatch stand-in sent in zero-config; the SMS invite carries the link and
 * the QR screen draws the code; the drawer's drivers panel lists six levels.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferralNetFragmentTest {

    @Test
    public void joinedDriverSeesTheCodeAndInvitesWithTheLink() throws Exception {
        Runnable standIns = ProgramStart.startStandIns();
        try {
            ESTActivity activity = ProgramStart.launch();
            // The app opens on CabinetFragment.
            ProgramStart.waitFor(activity, CabinetFragment.class);
            ProgramStart.openDrawerRow(activity, 1);
            // Signed out, drawer row 1 shows the intro DummyReferralFragment instead of the
            // network.
            ProgramStart.waitFor(activity, DummyReferralFragment.class);

            ProgramStart.openDrawerRow(activity, 0);
            ProgramStart.signIn(activity);
            ProgramStart.joinOrganization(activity);
            // Joining must leave an active profile, which the network screen requires.
            assertTrue(ESTApp.instance.authClient.isProfileActive());
            String link = "https://invite.example/r/" + DispatchServer.REFCODE;
            // refcodeUrl arrives asynchronously in zero-config, so the test waits until it equals
            // the expected link.
            ProgramStart.await("no zero-config", () -> link.equals(ESTApp.instance.user.refcodeUrl));

            ProgramStart.openDrawerRow(activity, 1);
            ProgramStart.waitFor(activity, ReferralNetFragment.class);
            ProgramStart.run(500);
            // The root view gives access to the page's other fields without knowing which fragment
            // holds them.
            View page = activity.findViewById(R.id.llSendBySMSButton).getRootView();
            assertEquals("A", ((TextView) page.findViewById(R.id.txvPromoCode1)).getText().toString());
            // The link is shown in two parts: host and path in upper case, then the code in its
            // own field.
            assertEquals("INVITE.EXAMPLE/R/", ((TextView) page.findViewById(R.id.tvReferralLinkPart1)).getText().toString());
            assertEquals(DispatchServer.REFCODE, ((TextView) page.findViewById(R.id.tvReferralLinkPart2)).getText().toString());

            activity.findViewById(R.id.llSendBySMSButton).performClick();
            Intent sms = shadowOf(activity).getNextStartedActivity();
            // The SMS intent carries the bare link in sms_body.
            assertEquals(link, sms.getStringExtra("sms_body"));
            activity.findViewById(R.id.llSendByEmailButton).performClick();
            // E-mail goes through a chooser; the wrapped intent's text is a fixed Russian prefix
            // followed by the link.
            Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("Ссылка для регистрации " + link, mail.getStringExtra(Intent.EXTRA_TEXT));

            activity.findViewById(R.id.llSendByQRButton).performClick();
            View qr = ProgramStart.waitFor(activity, ReferralQrFragment.class);
            ImageView code = qr.findViewById(R.id.imvQrCode);
            assertNotNull(code.getDrawable());
            // A bitmap with positive width shows that the QR code was actually drawn.
            assertTrue(((BitmapDrawable) code.getDrawable()).getBitmap().getWidth() > 0);

            // the drawer's drivers panel lists the network's six levels
            activity.findViewById(R.id.sideMenu_panelNum3).performClick();
            View levels = ProgramStart.waitFor(activity, SixLevelFragment.class);
            // The pager holds six pages, one per level of the network.
            assertEquals(6, ((androidx.viewpager.widget.ViewPager) levels.findViewById(R.id.viewpager)).getAdapter().getCount());
        } finally {
            // Runs even when an assertion fails, so the connection is reset and the standIns
            // Runnable still runs.
            ESTApp.instance.organizationController.reset();
            standIns.run();
        }
    }
}
