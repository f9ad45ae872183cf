/*
 * Walks the wallet screens using ProgramStart's helpers. A card is bound by replaying the bank
 * page's redirect into the WebView's client, then a 500 ₽ top-up is paid. The tests then read the
 * balance, the history row and the receipt. Both tests call bindCardAndOpenTopUp and then pay, in
 * that order.
 */
package est.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.driver.frag.AccountChecksFragment;
import app.driver.frag.AccountDetailsPagerFragment;
import app.driver.frag.PaymentFragment;
import app.driver.frag.PaymentMethodsFragment;
import app.driver.frag.PaymentResultFragment;
import app.driver.frag.WebViewFragment;
import est.driver.frag.referral.MockCardsFragment;
import est.driver.plus.R;

/** The wallet from the drawer, a card bound on the bank's page, a top-up paid, its history row and receipt. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Returns the current text of the TextView with that id under screen; a missing id gives a
     * NullPointerException.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Signed in with an e-mail: the drawer's wallet, a card bound on the bank's page, the top-up screen. */
    private static View bindCardAndOpenTopUp(ESTActivity activity) throws Exception {
        ProgramStart.signIn(activity);
        ProgramStart.joinOrganization(activity);
        ProgramStart.openDriverCard(activity);
        activity.findViewById(R.id.sideMenu_panelNum1).performClick();
        View wallet = ProgramStart.waitFor(activity, PaymentMethodsFragment.class);
        // With no card bound yet, flButton leads to the bank page in a WebViewFragment.
        wallet.findViewById(R.id.flButton).performClick();
        View page = ProgramStart.waitFor(activity, WebViewFragment.class);
        // the bank's card form, filled in, sends the browser on with the binding's orderId
        WebView web = page.findViewById(R.id.webView);
        // Hands the last URL the WebView loaded back to its client as if the page had navigated
        // there. This is what brings the app back to the wallet with a card bound.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, shadowOf(web).getLastLoadedUrl());
        wallet = ProgramStart.waitFor(activity, PaymentMethodsFragment.class);
        // The same button now opens PaymentFragment, because a card exists.
        wallet.findViewById(R.id.flButton).performClick();
        return ProgramStart.waitFor(activity, PaymentFragment.class);
    }

    /** Pays the typed sum and returns the wallet the result screen goes back to on a tap. */
    private static View pay(ESTActivity activity, View payment) throws Exception {
        payment.findViewById(R.id.payButton).performClick();
        View result = ProgramStart.waitFor(activity, PaymentResultFragment.class);
        // Callers must have typed exactly 500: the 485 credited is 500 less the 3 % commission.
        assertEquals("было зачислено ₽485", text(result, R.id.tvTip2));
        result.findViewById(R.id.loginRoot).performClick();
        return ProgramStart.waitFor(activity, PaymentMethodsFragment.class);
    }

    @Test
    public void cardBoundAndTopUpPaidRaiseTheBalance() throws Exception {
        ProgramStart.StandIns standIns = ProgramStart.startStandIns();
        try {
            ESTActivity activity = ProgramStart.launch();
            View payment = bindCardAndOpenTopUp(activity);
            // The bound card's expiry shows on the first page of the card pager.
            assertEquals("12/30", text(((ViewPager) payment.findViewById(R.id.viewPager)).getChildAt(0), R.id.tvCardDate));
            // no sum yet, then one below the minimum: nothing to pay
            assertFalse(payment.findViewById(R.id.payButton).isShown());
            ProgramStart.typeKeys(payment, "50");
            assertEquals("Минимально 100 ₽", text(payment, R.id.tvSumTip2));
            assertFalse(payment.findViewById(R.id.payButton).isShown());
            // typeKeys appends, so "50" then "0" makes 500. That is above the minimum, so the tip
            // shows the 3 % commission and the total 485 = 500 - 15.
            ProgramStart.typeKeys(payment, "0");
            assertEquals("Комиссия 3  %. Итого 485 ₽", text(payment, R.id.tvSumTip2));
            View wallet = pay(activity, payment);

            ViewPager accounts = wallet.findViewById(R.id.vpPager);
            // Polled, because the balance can update after the wallet appears; the rouble figure
            // uses a decimal comma.
            ProgramStart.await("balance not raised", () -> "485,00 ₽".equals(text(accounts.getChildAt(0), R.id.tvAccountBalance)));
            // the dollar account's top-up goes by the other ways of paying
            accounts.setCurrentItem(1);
            wallet.findViewById(R.id.flButton).performClick();
            ProgramStart.waitFor(activity, MockCardsFragment.class);
        } finally {
            standIns.run();
        }
    }

    @Test
    public void topUpShowsInTheHistoryWithItsReceipt() throws Exception {
        ProgramStart.StandIns standIns = ProgramStart.startStandIns();
        try {
            ESTActivity activity = ProgramStart.launch();
            View payment = bindCardAndOpenTopUp(activity);
            ProgramStart.typeKeys(payment, "500");
            View wallet = pay(activity, payment);
            assertEquals("Рубли", ((TabLayout) wallet.findViewById(R.id.tabLayout)).getTabAt(0).getText().toString());

            ((ViewPager) wallet.findViewById(R.id.vpPager)).getChildAt(0).findViewById(R.id.buttonAccountHistory).performClick();
            View details = ProgramStart.waitFor(activity, AccountDetailsPagerFragment.class);
            assertEquals("СЧЕТ № 40817810000000000001", text(details, R.id.actionBarTitle));
            // The list view is looked up until it exists, because the history is filled after the
            // screen opens.
            ProgramStart.await("no history row", () -> details.findViewById(R.id.listView) != null);
            ListView history = details.findViewById(R.id.listView);
            assertEquals(1, history.getAdapter().getCount());
            // The row is built through the adapter with no recycled view, so it is checked without
            // depending on the ListView's layout.
            View row = history.getAdapter().getView(0, null, history);
            // The card number is masked to two stars and two digits.
            assertEquals("**11", text(row, R.id.tvCardNum));
            // The sum is checked only for its rouble sign; on failure the message shows the whole
            // text.
            assertTrue(text(row, R.id.tvSum), text(row, R.id.tvSum).endsWith("₽"));

            history.performItemClick(row, 0, 0);
            View checks = ProgramStart.waitFor(activity, AccountChecksFragment.class);
            ListView receipt = checks.findViewById(R.id.lvItems);
            // top, header, the top-up, footer, divider, commission, bottom
            assertEquals(7, receipt.getAdapter().getCount());
            // Index 2 is the top-up item among the seven rows listed above.
            View item = receipt.getAdapter().getView(2, null, receipt);
            assertEquals("Наименование", text(item, R.id.tvProdNameText));
            assertEquals("Пополнение счета", text(item, R.id.tvProdNameValue));
            assertEquals("500,00 ₽", text(item, R.id.tvProdSumValue));
            View commission = receipt.getAdapter().getView(5, null, receipt);
            assertEquals("Комиссия", text(commission, R.id.tvCommissionText));
            // 15,00 is 3 % of the 500 top-up, the same commission the payment screen showed.
            assertEquals("15,00 ₽", text(commission, R.id.tvCommissionValue));
        } finally {
            standIns.run();
        }
    }
}
