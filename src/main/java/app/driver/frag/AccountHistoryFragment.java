/*
 * Lists an account's payment operations, built from the API client's payments. Each payment is
 * matched against the auth client's credit cards to get a short card label. A tapped row's request
 * id is used to load check details, which then open on the checks screen together with that row's
 * commission. Account and currency are set only by the static factory, and currency must be
 * non-null because each row reads its sign.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Check.CheckDetails;
import est.auth.Responses.CreditCard;
import est.auth.callbacks.CheckDetailsCallback;
import est.driver.ESTApp;
import app.driver.common.Record;
import app.driver.common.TransitionType;
import est.driver.items.OperationHistoryAdapter;
import est.driver.json.DrvAccount;
import est.driver.json.DrvCurrency;
import est.driver.json.DrvPayment;
import est.driver.plus.R;
import est.driver.utils.FontProvider;
import est.gui.controls.ClickableEmptySpaceListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AccountHistoryFragment extends BaseFragment {

    ClickableEmptySpaceListView historyList;
    DrvAccount account;

    private ArrayList<CreditCard> cards = new ArrayList<>();
    private ArrayList<DrvPayment> payments = new ArrayList<>();

    DrvCurrency currency;

    OperationHistoryAdapter adapter;

    /**
     * Assigns account and currency straight to the fields rather than through arguments, so they
     * are set only when the fragment is created through this method.
     */
    public static AccountHistoryFragment newInstance(DrvAccount account, DrvCurrency currency){
        AccountHistoryFragment f = new AccountHistoryFragment();
        f.account = account;
        f.currency = currency;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.f_accountdetails_history, container, false);

        historyList = (ClickableEmptySpaceListView)v.findViewById(R.id.listView);

        FontProvider fp = getEstActivity().getFontProvider();
        Typeface tfLight = fp.getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        fp.getTypeface(FontProvider.FontFace.PFSquareSansProRegular);

        // Replaces the empty lists the fields start with; the loop below needs payments and cards
        // to be non-null.
        cards = ESTApp.instance.authClient.getCreditCards();
        payments = getApiClient().getPayments();

        final ArrayList<Record> rows = new ArrayList<>();

        for (DrvPayment p : payments) {
            Record r = new Record();
            // The request id is stored in the timestamp slot, and the click handler later reads it
            // back as the check id to load.
            r.setTimestamp(p.getRequestId());
            r.setTag(currency.getSign());
            r.setWeight(p.getRemainder());
            // The commission is stored as the scale, which the click handler passes on as the
            // total commission of the checks screen.
            r.setScale(p.getCommission());
            r.setSubtitle(formatDate(p.getDate()));

            // Kept when no card matches the payment's card id.
            String tag = "****";
            for (CreditCard c : cards) {

                if (p.getPersonCardId() == c.getPersonCardId()) {
                    String pan = c.getMaskedPan();
                    if (pan.length() >= 4) {
                        // Takes the two characters just before the last one; for example, a masked
                        // PAN of "ABCDEFGH" (length 8) gives substring(5, 7) = "FG", so the tag is
                        // "**FG". The loop does not stop at the first match, so the last matching
                        // card wins.
                        tag = "**" + pan.substring(pan.length() - 3, pan.length() - 1);
                    }
                }
            }

            r.setTitle(tag);
            // The position slot holds the payment status, not a list index.
            r.setPosition(p.getPayStatus());

            rows.add(r);
        }

        adapter = new OperationHistoryAdapter(getEstActivity(), rows, tfLight);
        historyList.setAdapter(adapter);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // rows is final and is captured here, so position indexes the same list that was
                // given to the adapter.
                long checkingId = rows.get(position).getTimestamp();
                ESTApp.instance.authClient.loadCheckDetails(checkingId, new CheckDetailsCallback() {
                    @Override
                    public void onLoaded(ArrayList<CheckDetails> details) {
                        getEstActivity().showAccountChecks(details, rows.get(position).getScale(), account, currency, TransitionType.Next);
                    }

                    @Override
                    public void onError(APIError error) {
                        showErrorMessage("Не удалось получить информацию о чеке"+error.getStatusDescription());
                    }
                });
            }
        });

        return v;
    }

    /**
     * Produces "dd.MM HH:mm" without a year; for example, 7 hours and 4 minutes become "07:04".
     */
    private String formatDate(String rawValue) {

        Date date = parseDate(rawValue);

        // The deprecated Date getters are used; getMonth counts from 0, hence the + 1.
        return
            padTwoDigits("" + date.getDate()) + "." + padTwoDigits("" + (date.getMonth() + 1)) + " " + padTwoDigits("" + date.getHours()) + ":" + padTwoDigits("" + date.getMinutes());
    }

    /**
     * Never returns null. Null, empty or unparseable input gives the current moment with its year
     * set to 0, which Date counts from 1900, so formatDate still shows today's day and time.
     */
    private Date parseDate(String dateString) {

        Date date = null;
        if (dateString != null && !dateString.equals("")) {

            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Strict parsing rejects out-of-range fields, such as a month of 13, instead of
            // rolling them over.
            fmt.setLenient(false);

            try {
                date = fmt.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (date == null) {
            date = new Date();
            date.setYear(0);
        }
        return date;
    }

    private String padTwoDigits(String value) {
        // Only one-character values get a leading zero; the date parts here are never empty.
        if (value.length() == 1) return "0" + value;
        else return value;
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public void unlockOrientation() {
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public BaseFragment newInstance() {
        // Returns null; instances are made through the static newInstance(account, currency)
        // instead.
        return null;
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public void navigateBack() {
        getEstActivity().showFragmentOrBack(backTarget, TransitionType.Back);
    }
}
