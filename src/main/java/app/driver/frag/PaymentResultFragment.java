/*
 * Shows the result of a card payment, either the credited account and amount or a refusal message
 * with the matching icon, and then leaves the screen. A six-second Handler timer, a tap anywhere
 * on the root layout and back navigation all lead to loadCardsAndProceed, where the resultHandled
 * flag lets only the first of them act. That method checks the signed-in driver's data and asks
 * the auth client for saved cards. It then opens the payment-methods screen after success or the
 * card-payment screen at the stored card position after failure. It falls back to the cabinet
 * screen when data is missing or cards fail to load.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import est.auth.Inner.model.APIError;
import est.auth.Responses.CreditCard;
import est.auth.callbacks.CreditCardCallback;
import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.json.DrvAccount;
import est.driver.json.DrvCurrency;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

import java.util.ArrayList;

public class PaymentResultFragment extends BaseFragment {

    /**
     * Bound from the inflated layout in onCreateView; the root layout takes the tap that skips the
     * wait.
     */
    FrameLayout rootLayout;
    TextView tipOneView;
    TextView tipTwoView;
    ImageView successIcon;
    ImageView failureIcon;

    private Handler handler;
    private Runnable hideRunnable;

    private DrvAccount account;
    private DrvCurrency currency;
    private float sum;
    private Integer cardPosition;
    private boolean paymentSuccessful;
    private boolean resultHandled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_payment_result, container, false);

        rootLayout = view.findViewById(R.id.loginRoot);
        tipOneView = view.findViewById(R.id.tvTip1);
        tipTwoView = view.findViewById(R.id.tvTip2);
        successIcon = view.findViewById(R.id.ivSuccess);
        failureIcon = view.findViewById(R.id.ivFailure);


        Typeface regularFont = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        Typeface lightFont = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        Typeface italicFont = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProItalic);
        Typeface thinFont = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProThin);

        tipOneView.setTypeface(thinFont);
        tipTwoView.setTypeface(thinFont);


        // The Handler is created on the thread running onCreateView, so the delayed runnable later
        // runs on that thread too.
        handler = new Handler();

        hideRunnable = new Runnable() {
            @Override
            public void run() {
                loadCardsAndProceed(false);
            }
        };

        // The delay is in milliseconds, so the result stays up for six seconds unless a tap or
        // back press acts first.
        handler.postDelayed(hideRunnable, 6000);

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing null clears every pending callback of this handler, so the timer cannot
                // start a second attempt; resultHandled would ignore it anyway.
                handler.removeCallbacksAndMessages(null);
                loadCardsAndProceed(false);
            }
        });

        // Must run before the branch below, since paymentSuccessful, account, currency and sum all
        // come from the arguments; with no arguments the flag stays false and the refusal texts
        // are shown.
        readArguments();


        if (paymentSuccessful) {
            // account and currency are dereferenced only on this branch, so a successful result
            // needs both parcelables in the arguments.
            String tip1 = "\u041d\u0430 \u0441\u0447\u0435\u0442 \u2116" + account.getAccountId();
            String tip2 = "\u0431\u044b\u043b\u043e \u0437\u0430\u0447\u0438\u0441\u043b\u0435\u043d\u043e " + currency.getSign()
                    + formatSum(sum);
            tipOneView.setText(tip1);
            tipTwoView.setText(tip2);

            successIcon.setVisibility(View.VISIBLE);
            failureIcon.setVisibility(View.INVISIBLE);
        } else {
            tipOneView.setText("\u0411\u0430\u043d\u043a \u043e\u0442\u043a\u043b\u043e\u043d\u0438\u043b \u0441\u043f\u0438\u0441\u0430\u043d\u0438\u0435");
            tipTwoView.setText("\u0441\u0440\u0435\u0434\u0441\u0442\u0432 \u0441 \u0432\u0430\u0448\u0435\u0433\u043e \u0441\u0447\u0435\u0442\u0430");

            successIcon.setVisibility(View.INVISIBLE);
            failureIcon.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Copies the launch arguments into fields; Bundle getters return 0, 0.0f or false for absent
     * keys, so a missing sum shows as 0 and a missing card position becomes 0.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            account = arguments.getParcelable("account");
            currency = arguments.getParcelable("currency");
            sum = arguments.getFloat("sum");
            cardPosition = arguments.getInt("currentCardPosition");
            paymentSuccessful = arguments.getBoolean("paymentWasSuccessful");
        }
    }

    /**
     * Relies on Float.toString and drops a trailing ".0": 150.0f gives "150", while 12.5f stays
     * "12.5". Amounts of ten million or more come out in exponent form such as "1.0E7", which
     * matches no suffix and is returned unchanged.
     */
    private String formatSum(float sum) {
        String result = "" + sum;

        if (result.endsWith(".0")) {
            result = result.substring(0, result.length() - 2);
        } else if (result.endsWith(".00")) {
            result = result.substring(0, result.length() - 3);
        }

        return result;
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public BaseFragment newInstance() {
        return new PaymentResultFragment();
    }

    /**
     * Requests portrait orientation for this screen through the hosting activity.
     */
    @Override
    public void unlockOrientation() {
        getEstActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    @Override
    public void navigateBack() {
        // Back goes through the same single-run path as the timer and the tap, after hiding the
        // search panel.
        hideSearchPanel();
        loadCardsAndProceed(true);
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public boolean isSideMenuEnabled() {
        return false;
    }

    // Runs only once, whichever of the timer, a tap or back comes first
    private void loadCardsAndProceed(boolean modal) {
        if (!resultHandled) {
            resultHandled = true;

            // Every link from the app instance down to the driver data is checked, because any of
            // them may be null; in that case the toast is shown and the cabinet screen is
            // requested.
            if (ESTApp.instance == null || ESTApp.instance.user == null || ESTApp.instance.user.driverState == null || ESTApp.instance.user.driverState.driverData == null) {
                Toast.makeText(getEstActivity(),
                        "\u041d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u043e \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u043a \u043e\u0440\u0433\u0430\u043d\u0438\u0437\u0430\u0446\u0438\u0438",
                        Toast.LENGTH_SHORT).show();

                getEstActivity().showCabinet(TransitionType.Previous);
                return;
            }

            // Both lists are captured as final so the asynchronous callback can pass them on to
            // the payment-methods screen.
            final ArrayList firstList = ESTApp.instance.user.driverState.driverData.getAccounts();
            final ArrayList secondList = ESTApp.instance.user.driverState.driverData.getCurrencies();

            // With no accounts or no currencies there is nothing to return to, so the default
            // screen opens.
            if (firstList == null || firstList.size() <= 0 || secondList == null || secondList.size() <= 0) {
                getEstActivity().showCabinet(TransitionType.Previous);
                return;
            }

            // The screen change happens only inside this callback, so until the cards load the
            // result view stays visible, and later taps, timer runs and back presses do nothing.
            ESTApp.instance.authClient.loadCreditCards(new CreditCardCallback() {
                @Override
                public void onLoaded(ArrayList<CreditCard> creditCards) {
                    // After success the driver returns to the full lists of accounts and
                    // currencies; after a refusal they go back to paying with the same account,
                    // currency and card position as before.
                    if (paymentSuccessful) {
                        getEstActivity().showPaymentMethods(firstList, secondList, creditCards, TransitionType.Previous);
                    } else {
                        getEstActivity().showCardPaymentAt(account, currency, creditCards, cardPosition, TransitionType.Previous);
                    }
                }

                @Override
                public void onError(APIError apiError) {
                    // The error is reported, and then the cabinet screen is requested as the
                    // fallback.
                    showApiErrorWithText("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u044f \u043a\u0440\u0435\u0434\u0438\u0442\u043d\u044b\u0445 \u043a\u0430\u0440\u0442",
                            apiError);
                    getEstActivity().showCabinet(TransitionType.Previous);
                }
            });
        }
    }
}
