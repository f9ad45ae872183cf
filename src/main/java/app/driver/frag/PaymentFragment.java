/*
 * Runs an account top-up screen. The user types a whole-number sum on an on-screen digit keypad
 * and picks a saved card by swiping a pager. onCreateView binds the views, wires the keypad and a
 * text watcher, and then reads the account, currency, cards and start page from the fragment
 * arguments. The watcher recomputes the net amount after the active order's fee and toggles the
 * pay button. The pay button checks the token and auth status, then sends the sum with the card
 * and account ids and hands the outcome to the result screen. The inner adapter draws each card as
 * a page with a grouped masked number and a short expiry.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import est.auth.Inner.model.APIError;
import est.auth.Responses.CreditCard;
import est.auth.callbacks.CreditCardCallback;
import est.driver.ESTApp;
import app.driver.common.ResponseCallback;
import app.driver.common.TransitionType;
import est.driver.items.EnchantedViewPager;
import est.driver.json.CommandResult;
import est.driver.json.DrvAccount;
import est.driver.json.DrvCurrency;
import est.driver.plus.R;
import est.driver.utils.FontProvider;
import est.gui.controls.CodeInputHelper;
import est.gui.controls.LetterSpacingTextView;
import est.gui.controls.PreImeEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PaymentFragment extends BaseFragment {
    FrameLayout root;
    FrameLayout topMarginsFrame;
    PreImeEditText sumInput;
    TextView payButtonText;
    TextView currencySign;
    TextView sumTip1Label;
    TextView sumTip2Label;
    /**
     * The current page of this pager selects the card that the pay button charges, by index into
     * creditCards.
     */
    private EnchantedViewPager cardPager;
    private CardPagerAdapter cardAdapter;
    LinearLayout sumFrame;
    FrameLayout payButton;
    View dividerPhone;

    private DrvAccount account;
    private DrvCurrency currency;
    /**
     * readArguments replaces this list with the one from the arguments. The pager adapter keeps
     * whichever list reference it receives in onCreateView.
     */
    private ArrayList<CreditCard> creditCards = new ArrayList<CreditCard>();
    /**
     * Holds the start page read from the arguments; Bundle.getInt returns 0 when the key is
     * absent. It is overwritten with the pager's current page when a payment is sent, so the
     * result screen gets the card actually used.
     */
    private Integer selectedCardPosition;

    /**
     * Sums below this keep the pay button hidden and make the tip show this minimum with the
     * currency sign.
     */
    private final int minSum = 100;

    FrameLayout key1Frame;
    FrameLayout key2Frame;
    FrameLayout key3Frame;
    FrameLayout key4Frame;
    FrameLayout key5Frame;
    FrameLayout key6Frame;
    FrameLayout key7Frame;
    FrameLayout key8Frame;
    FrameLayout key9Frame;
    FrameLayout key0Frame;
    FrameLayout keySmsFrame;
    FrameLayout keyDelFrame;

    TextView key1Label;
    TextView key2Label;
    TextView key3Label;
    TextView key4Label;
    TextView key5Label;
    TextView key6Label;
    TextView key7Label;
    TextView key8Label;
    TextView key9Label;
    TextView key0Label;
    TextView keySmsLabel;
    TextView keyPhoneLabel;

    /**
     * Edits sumInput for the digit and delete keys. It is created after setupKeypad, which works
     * because the key listeners reach it only when a key is clicked.
     */
    private CodeInputHelper keypad;
    /**
     * Net sum after the fee, rewritten on every parsed text change and read later by the pay
     * callbacks.
     */
    private float amount;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.f_payment, container, false);

        root = (FrameLayout) inflatedView.findViewById(R.id.root);
        TextView actionBarTitleView = (TextView) inflatedView.findViewById(R.id.actionBarTitle);
        FrameLayout sideMenuButton = (FrameLayout) inflatedView.findViewById(R.id.sideMenuActionBarButton);
        actionBarFrame = (FrameLayout) inflatedView.findViewById(R.id.actionBarFrame);

        topMarginsFrame = (FrameLayout) inflatedView.findViewById(R.id.topMarginsFrame);
        sumInput = (PreImeEditText) inflatedView.findViewById(R.id.etSum);
        payButtonText = (TextView) inflatedView.findViewById(R.id.tvPayButtonText);

        currencySign = (TextView) inflatedView.findViewById(R.id.tvCurrencySign);
        sumTip1Label = (TextView) inflatedView.findViewById(R.id.tvSumTip1);
        sumTip2Label = (TextView) inflatedView.findViewById(R.id.tvSumTip2);

        cardPager = (EnchantedViewPager) inflatedView.findViewById(R.id.viewPager);
        sumFrame = (LinearLayout) inflatedView.findViewById(R.id.frameSum);

        payButton = (FrameLayout) inflatedView.findViewById(R.id.payButton);

        // The regular and light faces are also handed to CardPagerAdapter for the card pages.
        Typeface tfregular = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        Typeface tflight = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        Typeface tflightItalic = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProItalic);
        Typeface tfsymbols = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.Wingdings2);
        Typeface tfThin = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProThin);

        sumInput.setTypeface(tflight);
        currencySign.setTypeface(tflight);
        sumTip1Label.setTypeface(tflight);
        sumTip2Label.setTypeface(tflight);
        actionBarTitleView.setTypeface(tflight);

        payButtonText.setTypeface(tfThin);

        sideMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateBack();
            }
        });

        dividerPhone = inflatedView.findViewById(R.id.dividerPhone);

        //Разруливаем фокус и клавиатуру

        if (Build.VERSION.SDK_INT >= 11) {
            // On API 11 and later the field is made selectable so it can hold focus and a cursor;
            // older versions are only made focusable.
            sumInput.setTextIsSelectable(true);
        } else {
            sumInput.setFocusable(true);
        }

        sumInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Saves the current input type so it can be put back once the touch has been
                // handled under a temporary raw type.
                int inType = sumInput.getInputType();

                if (Build.VERSION.SDK_INT >= 11) {
                    sumInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    sumInput.setRawInputType(InputType.TYPE_NULL);
                }
                // Delivers the touch to the field while the raw type is in effect, then restores
                // the saved type. Returning true stops default touch handling from running a
                // second time.
                sumInput.onTouchEvent(event);
                sumInput.setInputType(inType);
                return true; // Consume touch event
            }
        });

        setupKeypad(inflatedView);

        sumInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // For empty text, sum stays 0 and isIntParsed stays true. Non-digit text, or a
                // value too large for int, makes parseInt throw and marks the input as invalid.
                int sum = 0;
                boolean isIntParsed = true;

                // With an empty field, only the first tip is shown and payment is impossible.
                if (s.length() == 0) {
                    sumTip1Label.setVisibility(View.VISIBLE);
                    sumTip2Label.setVisibility(View.INVISIBLE);
                    payButton.setVisibility(View.INVISIBLE);
                } else {

                    sumTip1Label.setVisibility(View.INVISIBLE);
                    sumTip2Label.setVisibility(View.VISIBLE);

                    try {
                        sum = Integer.parseInt(sumInput.getText().toString());
                    } catch (NumberFormatException ex) {
                        isIntParsed = false;
                    }

                    // Without a currency, for example before readArguments has run or when the
                    // arguments lack one, the tip text is left unchanged.
                    if (currency != null && isIntParsed) {
                        float commission = 0.0f;
                        if (ESTApp.instance.user != null &&
                            ESTApp.instance.user.activeOrder != null) {
                            // The active order's total fee is used as a percentage; with no user
                            // or no active order it stays 0.
                            commission = ESTApp.instance.user.activeOrder.getTotalFee();
                        }
                        // Example: sum 500 with fee 2.5 gives 500 * 97.5 / 100 = 487.5. The int
                        // sum is widened to float because commission is a float.
                        amount = sum * (100 - commission) / 100;

                        if (sum < minSum)
                            sumTip2Label.setText("Минимально " + minSum + " " + currency.getSign());
                        else {
                            // A fee of 2.0 is shown as "2" and a fee of 2.5 as "2.5".
                            String commissionText = formatAmount(commission);
                            sumTip2Label.setText("Комиссия " + commissionText + "  %. " +
                                                 "Итого " + formatAmount(amount) +  " " + currency.getSign());
                        }
                    }

                    // The button is shown only for a parsed sum of at least minSum. On a parse
                    // failure the button is hidden and the tip text changes.
                    if (isIntParsed) {

                        if (sum >= minSum) {
                            payButton.setVisibility(View.VISIBLE);
                        } else payButton.setVisibility(View.INVISIBLE);
                    } else {
                        payButton.setVisibility(View.INVISIBLE);
                        sumTip2Label.setText("Некорректная сумма");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        View.OnClickListener priceFrameOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is requested only when the field lacks it, so tapping an already focused
                // field does nothing more.
                if (!sumInput.hasFocus()) {
                    sumInput.requestFocus();
                    sumInput.requestFocusFromTouch();
                }
            }
        };

        sumFrame.setOnClickListener(priceFrameOnClick);
        sumInput.setOnClickListener(priceFrameOnClick);

        sumInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
            }
        });




        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                final String token = ESTApp.instance.authClient.getAccessToken();

                // Payment needs both a token and an auth status of at least 6. Otherwise a toast
                // asks for a confirmed email and no request is made.
                if ( (token == null || ESTApp.instance.authClient.getAuthStatus() < 6) ) {
                    Toast.makeText(getEstActivity(),"Для проведения платежа необходимо иметь подтвержденный Email", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Получаем данные карты
                final long PersonPaymentID = creditCards.get(cardPager.getCurrentItem()).getPersonCardId();
                long accountID = account.getAccountId();
                // Re-parses the field text. The button is visible only after the watcher has
                // parsed a sum of at least minSum from this same text.
                int sum = Integer.parseInt(sumInput.getText().toString());

                if (getApiClient() != null) {
                    showProgress();
                    // Remembers the card page so that both callbacks can report it to the result
                    // screen.
                    selectedCardPosition = cardPager.getCurrentItem();

                    // Sends the gross entered sum, not the net amount, together with the account
                    // id and the chosen card id.
                    getApiClient().sendRouteRequest(token, accountID, PersonPaymentID, sum, new ResponseCallback() {

                        @Override
                        public void onResponse(CommandResult r) {
                            hideProgress();

                            // Only an ok value of exactly 1 counts as success; any other value is
                            // shown as a failed payment.
                            boolean isPaymentOK = r.getOk() == 1;

                            getEstActivity().showPaymentResult(account, currency, amount, selectedCardPosition, isPaymentOK, TransitionType.Next);

                        }

                        @Override
                        public void onFailure() {
                            hideProgress();
                            // A request failure goes to the same result screen as an unsuccessful
                            // payment.
                            getEstActivity().showPaymentResult(account, currency, amount, selectedCardPosition, false, TransitionType.Next);
                        }
                    });
                } else
                    Toast.makeText(getEstActivity(), "Ошибка соединения с организацией", Toast.LENGTH_SHORT).show();

            }
        });

        keypad = new CodeInputHelper(sumInput);

        // Must run before the title, currency texts and adapter below, because they read the
        // fields it fills.
        readArguments();

        // Appends the account id to the title when an account came with the arguments.
        actionBarTitleView.setText(account != null ? "ПОПОЛНЕНИЕ СЧЕТА " + account.getAccountId() : "ПОПОЛНЕНИЕ СЧЕТА");
        if (currency != null) {
            currencySign.setText(" " + currency.getSign());
            sumTip1Label.setText("Cумма пополнения, " + currency.getName() + ".");
            sumTip2Label.setText("Минимально " + minSum + " " + currency.getSign() );
        }

        cardAdapter = new CardPagerAdapter(getEstActivity(), creditCards, tfregular, tflight);
        cardPager.setAdapter(cardAdapter);
        // Opens the pager on the card page taken from the arguments.
        if (selectedCardPosition != null)  cardPager.setCurrentItem(selectedCardPosition);


        return inflatedView;

    }

    /**
     * Cuts a trailing ".0" from Float.toString: 490.0f gives "490", while 487.5f stays "487.5".
     */
    private String formatAmount(float a)
    {
        String str = "" + a;
        if (str.endsWith(".0")) str = str.substring(0,str.length() - 2);
        else if (str.endsWith(".00")) str = str.substring(0,str.length() - 3);
        return str;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Focus is requested again on every resume, so keypad input goes straight into the sum
        // field.
        sumInput.requestFocus();
        sumInput.requestFocusFromTouch();
    }

    /**
     * Binds the twelve key labels and frames, gives the labels the thin face, and routes digit and
     * delete clicks to the keypad helper.
     */
    private void setupKeypad(View view) {
        Typeface tfThin = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProThin);

        key1Label = (TextView) view.findViewById(R.id.tvKey1);
        key2Label = (TextView) view.findViewById(R.id.tvKey2);
        key3Label = (TextView) view.findViewById(R.id.tvKey3);
        key4Label = (TextView) view.findViewById(R.id.tvKey4);
        key5Label = (TextView) view.findViewById(R.id.tvKey5);
        key6Label = (TextView) view.findViewById(R.id.tvKey6);
        key7Label = (TextView) view.findViewById(R.id.tvKey7);
        key8Label = (TextView) view.findViewById(R.id.tvKey8);
        key9Label = (TextView) view.findViewById(R.id.tvKey9);
        key0Label = (TextView) view.findViewById(R.id.tvKey0);
        keySmsLabel = (TextView) view.findViewById(R.id.tvKeySMS);
        keyPhoneLabel = (TextView) view.findViewById(R.id.tvKeyPhone);

        key1Label.setTypeface(tfThin);
        key2Label.setTypeface(tfThin);
        key3Label.setTypeface(tfThin);
        key4Label.setTypeface(tfThin);
        key5Label.setTypeface(tfThin);
        key6Label.setTypeface(tfThin);
        key7Label.setTypeface(tfThin);
        key8Label.setTypeface(tfThin);
        key9Label.setTypeface(tfThin);
        key0Label.setTypeface(tfThin);
        keySmsLabel.setTypeface(tfThin);
        keyPhoneLabel.setTypeface(tfThin);

        key1Frame = (FrameLayout) view.findViewById(R.id.flKey1);
        key2Frame = (FrameLayout) view.findViewById(R.id.flKey2);
        key3Frame = (FrameLayout) view.findViewById(R.id.flKey3);
        key4Frame = (FrameLayout) view.findViewById(R.id.flKey4);
        key5Frame = (FrameLayout) view.findViewById(R.id.flKey5);
        key6Frame = (FrameLayout) view.findViewById(R.id.flKey6);
        key7Frame = (FrameLayout) view.findViewById(R.id.flKey7);
        key8Frame = (FrameLayout) view.findViewById(R.id.flKey8);
        key9Frame = (FrameLayout) view.findViewById(R.id.flKey9);
        key0Frame = (FrameLayout) view.findViewById(R.id.flKey0);
        keySmsFrame = (FrameLayout) view.findViewById(R.id.flKeySMS);
        keyDelFrame = (FrameLayout) view.findViewById(R.id.flKeyDel);

        // Each digit frame appends its own digit through pressDigit; the 0 key is wired last.
        key1Frame.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {pressDigit( 1); } });
        key2Frame.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {pressDigit( 2); } });
        key3Frame.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {pressDigit( 3); } });
        key4Frame.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {pressDigit( 4); } });
        key5Frame.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {pressDigit( 5); } });
        key6Frame.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {pressDigit( 6); } });
        key7Frame.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {pressDigit( 7); } });
        key8Frame.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {pressDigit( 8); } });
        key9Frame.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {pressDigit( 9); } });
        key0Frame.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {pressDigit( 0); } });

        // The SMS key does nothing on click and is made invisible at the end of this method.
        keySmsFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });

        keyDelFrame.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {pressDelete(); } });

        keySmsFrame.setVisibility(View.INVISIBLE);
    }

    /**
     * Both key actions delegate to the CodeInputHelper, which edits sumInput and so triggers the
     * text watcher.
     */
    private void pressDigit(int i) { keypad.appendDigit(i); }
    private void pressDelete() { keypad.deleteLast(); }

    /**
     * Without arguments, every field keeps its default: no account or currency, an empty card list
     * and no start page.
     */
    private void readArguments(){
        Bundle args = getArguments();
        if (args != null) {
            account = (DrvAccount) args.getParcelable("account");
            currency = (DrvCurrency) args.getParcelable("currency");
            creditCards = args.getParcelableArrayList("creditCards");
            selectedCardPosition = args.getInt("currentCardPosition");
        }
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public BaseFragment newInstance()
    {
        return new PaymentFragment();
    }

    @Override
    public void navigateBack() {
        // The accounts screen is opened only when the organization has both own and other
        // accounts. When accounts exist but either list is empty, the previous screen opens
        // directly.
        hideSearchPanel();

        // Every link of the chain is checked before the driver data is read; if any is null, a
        // toast is shown and the screen goes straight back.
        if ( ESTApp.instance != null &&
                ESTApp.instance.user != null &&
                ESTApp.instance.user.driverState != null &&
                ESTApp.instance.user.driverState.driverData != null) {
            // The two lists passed on are the driver data's accounts and currencies.
            final ArrayList items = ESTApp.instance.user.driverState.driverData.getAccounts();
            final ArrayList otherItems = ESTApp.instance.user.driverState.driverData.getCurrencies();

            if (items != null && items.size() > 0 &&
                otherItems != null && otherItems.size() > 0) {
                // Loads cards asynchronously, so the screen changes only when the callback fires.
                // The fresh card list goes to the payment methods screen.
                ESTApp.instance.authClient.loadCreditCards(new CreditCardCallback() {
                    @Override
                    public void onLoaded(ArrayList<CreditCard> cards) {
                        getEstActivity().showPaymentMethods(items, otherItems, cards, TransitionType.Previous);
                    }

                    @Override
                    public void onError(APIError error) {
                        showApiError(error);
                        // On a load error, the error is shown and the screen returns to backTarget
                        // as if no accounts existed.
                        getEstActivity().showFragmentOrBack(backTarget, TransitionType.Previous);
                    }
                });
            } else {
                getEstActivity().showFragmentOrBack(backTarget, TransitionType.Previous);
            }
        }
        else{
            Toast.makeText(getEstActivity(), "Необходимо подключение к организации", Toast.LENGTH_SHORT).show();
            getEstActivity().showFragmentOrBack(backTarget, TransitionType.Previous);
        }
    }

    @Override
    public boolean hasTopBar(){
        return true;
    }

    @Override
    public void unlockOrientation()
    {
        // Each call makes the host activity request portrait orientation.
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Builds one page per card from the list passed in; the list is read again on every getCount
     * and instantiateItem call.
     */
    public class CardPagerAdapter extends PagerAdapter {
        Context context;
        private List<CreditCard> cards;
        private Typeface regularFont;
        private Typeface lightFont;


        public CardPagerAdapter(Context context, List<CreditCard> cards, Typeface regularFont, Typeface lightFont) {
            this.context = context;
            this.cards = cards;
            this.regularFont = regularFont;
            this.lightFont = lightFont;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The context must be an Activity, because its inflater is obtained through a cast.
            View view = ((Activity) context).getLayoutInflater().inflate(R.layout.card_slider_item, container, false);

            TextView cardType = (TextView) view.findViewById(R.id.tvCreditCard);

            LetterSpacingTextView cardNumber = (LetterSpacingTextView) view.findViewById(R.id.tvCardNumber);
            TextView cardHolder = (TextView) view.findViewById(R.id.tvCardHolderName);
            TextView cardDate = (TextView) view.findViewById(R.id.tvCardDate);

            cardType.setTypeface(regularFont);
            cardNumber.setTypeface(lightFont);
            cardHolder.setTypeface(lightFont);
            cardDate.setTypeface(lightFont);


            // Widens character spacing on the number view only; the other labels keep their
            // default spacing.
            cardNumber.setLetterSpacing(8);

            CreditCard card = cards.get(position);
            String panCard = card.getMaskedPan();
            String formattedPan = panCard;

            // A masked number of 16 or more characters is split into four groups of four, for
            // example "1234********5678" becomes "1234 **** **** 5678". Shorter numbers are shown
            // unchanged.
            if (panCard.length() >= 16)
                formattedPan = panCard.substring(0, 4) + " " + panCard.substring(4, 8) + " " + panCard.substring(8, 12) + " " + panCard.substring(12, 16);

            // Any characters after the sixteenth are added as a fifth group, so a 19-character
            // number ends with a group of three.
            if ( panCard.length() > 16 )
                formattedPan = formattedPan + " " + panCard.substring(16, panCard.length());

            String cardExpDate = formatExpiry(card.getExpiryDate());


            cardNumber.setText(formattedPan);

            cardDate.setText(cardExpDate);
            // Tags the page with a string that carries its position index.
            view.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);

            // The same view is added to the container and returned as the page key that
            // isViewFromObject compares against.
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            // The page count follows the current size of the shared card list.
            return cards.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // A page matches its key only when the two are the same view object.
            return arg0 == ((View) arg1);
        }

        /**
         * Removes exactly the view that instantiateItem returned for this page.
         */
        @Override
        public void destroyItem(ViewGroup container, int position,Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Turns a "yyyy-MM-dd" string into "month/yy", with the month 1-based and not zero-padded.
         * A null input or a parse failure yields an empty string.
         */
        private String formatExpiry(String cardExpDate)
        {
            String result = "";
            if (cardExpDate != null) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date expDate = formatter.parse(cardExpDate);
                    // Date.getYear counts from 1900, so 1900 is added to get the calendar year.
                    String year = "" + (expDate.getYear() + 1900);
                    // Only a four-digit year is cut to its last two digits; any other length is
                    // kept whole.
                    if (year.length() == 4) year = year.substring(2, 4);
                    // Date.getMonth is 0-based, so index 2 is shown as "3/" followed by the year.
                    result = "" + (expDate.getMonth() + 1) + "/" + year;
                } catch (ParseException e) {
                    // A string that fails to parse prints the stack trace and leaves the result
                    // empty, so the date label is blank.
                    e.printStackTrace();
                }
            }
            return result;
        }


    }
}
