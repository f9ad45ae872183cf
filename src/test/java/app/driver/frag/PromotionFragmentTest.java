/*
 * One Robolectric test signs in, joins an organization and then walks the promotion tab's three
 * branches in turn: business cards, landings with the share screen, and the tutorial. Two helpers
 * keep the steps short: promotionTab switches the referral network to its promotion tab, and
 * clickRow picks a list's first row. The finally block resets the organization controller and runs
 * the Runnable from startStandIns, so a failed assertion still leaves the app with no organization
 * and the servers stopped.
 */
package app.driver.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.ProgramStart;
import est.driver.ShareActivity;
import est.driver.frag.promo.businesscard.BusinessCardFragment;
import est.driver.frag.promo.businesscard.BusinessCardsFragment;
import est.driver.frag.promo.landings.LandingContentFragment;
import est.driver.frag.promo.landings.LandingSliderFragment;
import est.driver.frag.promo.landings.LandingsFragment;
import est.driver.frag.promo.landings.ShareSubjectFragment;
import est.driver.plus.R;
import est.stub.dispatch.DispatchServer;

/**
 * Promotion job, on the referral network's promotion tab: a business card shows the driver's code
 * and its QR, and its file is served through the app's FileProvider (drawing the PDF itself needs
 * the device's native PdfDocument, see README); a landing's subject is shared with the code in its
 * link, to the chooser and to Facebook's dialog; "Others" opens the tutorial, which returns to the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionFragmentTest {

    /**
     * The first row's view is built from the adapter at position 0 and clicked with id 0, so the
     * list must already hold at least one row.
     */
    private static void clickRow(View screen, int list) {
        ListView rows = screen.findViewById(list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
    }

    /**
     * Waits for the referral network, clicks its promotion tab and runs the looper 500 ms so the
     * page switch settles. The whole network view is returned, not the tab's page, because the
     * promotion rows are found from it.
     */
    private static View promotionTab(ESTActivity activity) throws Exception {
        View net = ProgramStart.waitFor(activity, ReferralNetFragment.class);
        net.findViewById(R.id.flTabPromotion).performClick();
        ProgramStart.run(500);
        return net;
    }

    @Test
    public void cardsLandingsAndSharingCarryTheDriversCode() throws Exception {
        // The returned Runnable stops everything that was started, and the finally block runs it.
        Runnable standIns = ProgramStart.startStandIns();
        try {
            ESTActivity activity = ProgramStart.launch();
            ProgramStart.signIn(activity);
            ProgramStart.joinOrganization(activity);
            // The card's letters and the share link both carry the ref code, which arrives only
            // after the join, so the test waits until user.refcode is set before it opens any
            // screen.
            ProgramStart.await("no zero-config", () -> ESTApp.instance.user.refcode != null);
            ProgramStart.openDrawerRow(activity, 1);

            promotionTab(activity).findViewById(R.id.rlBusinessCards).performClick();
            clickRow(ProgramStart.waitFor(activity, BusinessCardsFragment.class), R.id.lsvBusinessCards);
            View card = ProgramStart.waitFor(activity, BusinessCardFragment.class);
            ProgramStart.run(500);
            // Only the first letter box is checked: the code's first character must be "A".
            assertEquals("A", ((TextView) card.findViewById(R.id.txvPromoCodeLetterOne)).getText().toString());
            assertNotNull(((ImageView) card.findViewById(R.id.imvQrCode)).getDrawable());
            // shareFile is called directly with a four-byte file, so the card's own PDF drawing is
            // skipped. The same bytes are read back below through the served URI.
            File pdf = new File(Environment.getExternalStorageDirectory(), "card.pdf");
            try (FileOutputStream out = new FileOutputStream(pdf)) {
                out.write("%PDF".getBytes());
            }
            ((BusinessCardFragment) activity.getCurrentFragment()).shareFile(pdf);
            // The started activity is a chooser. The real share intent is its EXTRA_INTENT, and
            // that intent's EXTRA_STREAM holds the content URI that the provider hands out.
            Uri served = shadowOf(activity).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                    .getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("est.driver.plus.provider", served.getAuthority());
            // Opening the URI through the content resolver shows that the provider maps it back to
            // the same file: "%PDF" in, "%PDF" out.
            try (InputStream in = activity.getContentResolver().openInputStream(served)) {
                assertEquals("%PDF", new String(in.readAllBytes()));
            }
            // Back twice, from the card and then from the card list, to return to the referral
            // network for the landings branch.
            card.findViewById(R.id.ivBackButton).performClick();
            ProgramStart.waitFor(activity, BusinessCardsFragment.class).findViewById(R.id.ivBackButton).performClick();

            promotionTab(activity).findViewById(R.id.rlLandings).performClick();
            clickRow(ProgramStart.waitFor(activity, LandingsFragment.class), R.id.lsvLandings);
            clickRow(ProgramStart.waitFor(activity, LandingContentFragment.class), R.id.lsvLandingContentItemList);
            View slider = ProgramStart.waitFor(activity, LandingSliderFragment.class);
            slider.findViewById(R.id.btnShareInSocialNet).performClick();
            Intent toShare = shadowOf(activity).getNextStartedActivity();
            // The share screen is built from the very intent that the slider started. recreate()
            // then checks that after a rebuild exactly one ShareSubjectFragment exists, not a
            // second one added on top.
            ShareActivity share = Robolectric.buildActivity(ShareActivity.class, toShare).setup().recreate().get();
            assertEquals(1, share.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ShareSubjectFragment).count());
            ProgramStart.run(500);
            share.findViewById(R.id.imbShareToStandard).performClick();
            Intent chooser = shadowOf(share).getNextStartedActivity();
            String link = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
            // The standard share passes its text through the chooser's EXTRA_INTENT, and that text
            // must contain the dispatch server's REFCODE.
            assertTrue(link, link.contains(DispatchServer.REFCODE));
            // granted at install on a device (a normal permission); Robolectric grants it when told
            shadowOf(ESTApp.instance).grantPermissions(android.Manifest.permission.INTERNET);
            // The Facebook share must start the Facebook SDK's FacebookActivity. The INTERNET
            // grant above comes first.
            share.findViewById(R.id.imbShareToFacebook).performClick();
            Intent facebook = shadowOf(share).getNextStartedActivity();
            assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
            share.finish();

            // The drawer's row 1 is opened again to get back to the referral network after the
            // landing screens.
            ProgramStart.openDrawerRow(activity, 1);
            promotionTab(activity).findViewById(R.id.rlOthers).performClick();
            ProgramStart.waitFor(activity, RocketFragment.class).findViewById(R.id.closeButton).performClick();
            View back = ProgramStart.waitFor(activity, ReferralNetFragment.class);
            // Pager item 1 is the page that promotionTab switched to, so closing the tutorial
            // lands on the tab it was opened from.
            assertEquals(1, ((androidx.viewpager.widget.ViewPager) back.findViewById(R.id.vpReferralNet)).getCurrentItem());
        } finally {
            // The join in this test leaves the organization controller connected. Resetting it
            // keeps the next test from starting with an organization.
            ESTApp.instance.organizationController.reset();
            standIns.run();
        }
    }
}
