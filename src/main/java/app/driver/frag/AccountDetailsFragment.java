/*
 * Shows one account as a pager page. The static newInstance packs an account, its currency and the
 * card list into the argument bundle, and onCreateView reads them back with loadArguments before
 * filling in the number, balance and default badge. The history button sends a
 * CardPaymentHistoryRequest for that account through sendRequest. A zero ok code hands the result
 * to handleResponse, while any other code reopens the account details on the UI thread, or shows a
 * connection error when there is no API client. A failed request hides the progress and shows a
 * connection error.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import est.auth.Responses.CreditCard;
import est.driver.ESTApp;
import app.driver.common.ResponseCallback;
import app.driver.common.TransitionType;
import est.driver.json.CardPaymentHistoryRequest;
import est.driver.json.CommandResult;
import est.driver.json.DrvAccount;
import est.driver.json.DrvCurrency;
import est.driver.plus.R;
import est.driver.utils.FontProvider.FontFace;

import java.util.ArrayList;

public class AccountDetailsFragment extends BaseFragment {

    private TextView accountNumberView, defaultBadgeView, balanceView, historyTextView;
    private FrameLayout historyButton;
    private DrvAccount account;
    private DrvCurrency currency;
    private ArrayList<CreditCard> creditCards;


    /**
     * Arguments travel in a Bundle so the framework can rebuild the fragment with the same account
     * after recreation. The keys used here must match the ones loadArguments reads.
     */
    public static AccountDetailsFragment newInstance(DrvAccount account, DrvCurrency currency, ArrayList<CreditCard> creditCards) {
        AccountDetailsFragment fragment = new AccountDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("account", account);
        bundle.putParcelable("currency", currency);
        bundle.putParcelableArrayList("creditCards", creditCards);
        fragment.setArguments(bundle);
        return fragment;
    }


    private void loadArguments() {
        Bundle bundle = getArguments();
        if (null != bundle){
            account = bundle.getParcelable("account");
            currency = bundle.getParcelable("currency");
            creditCards = bundle.getParcelableArrayList("creditCards");
        }
    }


    @Override
    public BaseFragment newInstance() {
        return null;
    }


    @Override
    public BaseFragment createInstance() {
        return null;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View       view       = inflater.inflate(R.layout.f_account_page, container, false);

        // This must run before any use of account below. The view code dereferences account
        // without a null check, so the fragment has to be built through the static newInstance
        // with a non-null account.
        loadArguments();
        accountNumberView = (TextView) view.findViewById(R.id.tvAccountNumber);
        defaultBadgeView = (TextView) view.findViewById(R.id.tvIsDefault);
        balanceView = (TextView) view.findViewById(R.id.tvAccountBalance);
        historyTextView = (TextView) view.findViewById(R.id.tvAccountHistory);
        historyButton = (FrameLayout) view.findViewById(R.id.buttonAccountHistory);

        Typeface fontRegular = getEstActivity().getFontProvider().getTypeface(FontFace.PFSquareSansProLight);
        Typeface fontLight = getEstActivity().getFontProvider().getTypeface(FontFace.PFSquareSansProThin);
        Typeface fontBold = getEstActivity().getFontProvider().getTypeface(FontFace.PFSquareSansProRegular);
        accountNumberView.setTypeface(fontLight);
        defaultBadgeView.setTypeface(fontLight);
        balanceView.setTypeface(fontLight);
        historyTextView.setTypeface(fontLight);

        String numText = "\u2116 "+account.getAccountId();
        // The saldo is passed through formatDecimal, then formatAmount. When a currency was found,
        // its sign goes before the amount if isDisplayFormat() is true and after it otherwise. For
        // example, a sign "$" and an amount "10" give "$ 10" or "10 $". With no currency the
        // amount has no sign.
        String saldoText = ESTApp.formatAmount(""+ESTApp.instance.formatDecimal(account.getSaldo()));
        if (null != currency)
            saldoText = currency.isDisplayFormat() ? currency.getSignOrCurrency() + " " + saldoText : saldoText + " " + currency.getSignOrCurrency();
        accountNumberView.setText(numText);
        balanceView.setText(saldoText);
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests this account's history from the fixed start date, with null as the
                // third argument and 100L as the fourth.
                CardPaymentHistoryRequest request = new CardPaymentHistoryRequest(account.getAccountId(), "2000-01-01", null, 100L);
                // Both callbacks call hideProgress first. Only the non-zero-result branch posts
                // its activity work through runOnUi.
                sendRequest(request, new ResponseCallback() {
                    @Override
                    public void onFailure() {
                        hideProgress();
                        getEstActivity().showConnectionError();
                    }


                    @Override
                    public void onResponse(CommandResult response) {
                        hideProgress();
                        if (response.getOk() == 0){
                            handleResponse(response);
                        } else {
                            runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    if (getApiClient() == null){
                                        getEstActivity().showConnectionError();
                                    }else {
                                        getEstActivity().showAccountDetails(account, currency, 3, TransitionType.Next);
                                    }
                                }
                            });
                        }
                    }
                });

            }
        });
        // Only a current value of exactly 1L shows the badge. INVISIBLE rather than GONE keeps the
        // badge's space in the layout.
        if (account.getCurrent() == 1L){
            defaultBadgeView.setVisibility(View.VISIBLE);
        }else{
            defaultBadgeView.setVisibility(View.INVISIBLE);
        }
        return view;
    }


    @Override
    public void unlockOrientation() {
        // Pins the activity to portrait rather than releasing the orientation.
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }



}
