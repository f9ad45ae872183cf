/*
 * Runs a login screen where the user enters either an email or a phone number, checks the entry
 * and asks the auth client whether that contact belongs to a registered person. onCreateView finds
 * the views, wires the listeners and an on-screen digit pad (through a CodeInputHelper over
 * phoneEdit), applies the starting mode with setMode and then reads the fragment arguments. Each
 * text or focus change runs onMailTextChanged or onPhoneTextChanged, which recompute validity,
 * recolour the matching divider and call updateButtons to show the continue button for the visible
 * mode. Pressing continue runs submitContact, whose findPerson result opens the password login or
 * the password registration screen.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import est.auth.Inner.model.APIError;
import est.auth.Inner.model.UserProfile;
import est.auth.Responses.City;
import est.auth.Responses.Country;
import est.auth.Responses.PersonFind;
import est.auth.callbacks.CountryListCallback;
import est.auth.callbacks.PersonFindCallback;
import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.plus.R;
import est.driver.utils.FontProvider;
import est.gui.controls.AnimatedHintLayout;
import est.gui.controls.CodeInputHelper;
import est.gui.controls.PreImeEditText;
import est.gui.events.EventBuilder;
import est.gui.callbacks.GuiCallback;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * When phoneMode is true the email layout is shown and the email is submitted; when it is false
 * the phone layout and digit pad are shown and the phone number is submitted.
 */
public class EmailLoginFragment extends BaseFragment {

    PreImeEditText mailEdit;
    FrameLayout registrationButton;
    TextView registrationButtonText;
    FrameLayout registrationButtonPhone;
    TextView registrationButtonTextPhone;
    FrameLayout codeFrame;
    PreImeEditText phoneEdit;
    TextView countryCodeText;
    FrameLayout rootFrame;
    AnimatedHintLayout mailInputLayout;
    TextView smsLabel;
    TextView phoneLabel;
    FrameLayout keyFrame0;
    FrameLayout keyFrame1;
    FrameLayout keyFrame2;
    FrameLayout keyFrame3;
    FrameLayout keyFrame4;
    FrameLayout keyFrame5;
    FrameLayout keyFrame6;
    FrameLayout keyFrame7;
    FrameLayout keyFrame8;
    FrameLayout keyFrame9;
    FrameLayout keyFrameSms;
    TextView digitLabel1;
    TextView digitLabel2;
    TextView digitLabel3;
    TextView digitLabel4;
    TextView digitLabel5;
    TextView digitLabel6;
    TextView digitLabel7;
    TextView digitLabel8;
    TextView digitLabel9;
    TextView digitLabel0;
    FrameLayout keyFrameDel;
    FrameLayout changeModeFrame;
    LinearLayout topPartLayout;
    TextView changeModeText;
    LinearLayout mailLayout;
    LinearLayout phoneLayout;
    LinearLayout numericKeyboard;
    /**
     * Set only by onMailTextChanged from EMAIL_PATTERN; read by isContinueEnabled and the divider
     * colouring.
     */
    boolean mailValid = false;
    /**
     * Becomes true the first time mailEdit loses focus, so errors only show after the user has
     * left the field once; cleared again on each mode switch.
     */
    boolean mailTouched = false;
    View mailDivider;
    View phoneDivider;
    public Country country;
    /**
     * Starting country id handed to numericKeypad; replaced by the id of a country from the
     * arguments or from the auth client's city in readArguments.
     */
    public long countryId = 643;
    private UserProfile userProfile = null;




    /**
     * Read from the arguments; passed to the next screens and chooses the settings pager in
     * navigateBack.
     */
    private boolean wentFromSettings;
    FrameLayout topMarginsFrame;

    private CodeInputHelper numericKeypad;

    private TextView mailPlaceholder;

    /**
     * Starts false, so the phone layout and digit pad are what the user sees first.
     */
    private boolean phoneMode = false;


    /**
     * Set when the mode link is tapped while the keyboard is open; the new mode is applied in
     * onHidden of the GuiCallback, which clears the flag.
     */
    private boolean restoreModePending = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view field is looked up from this layout, so the listeners below and setMode
        // depend on these lookups succeeding first.
        View view = inflater.inflate(R.layout.f_login_email, container, false);

        mailEdit = ((PreImeEditText) view.findViewById(R.id.etMail));

        rootFrame = (FrameLayout) view.findViewById(R.id.root);

        mailInputLayout = (AnimatedHintLayout) view.findViewById(R.id.frameMail);
        topMarginsFrame = (FrameLayout) view.findViewById(R.id.topMarginsFrame);
        topPartLayout = (LinearLayout) view.findViewById(R.id.topPartLayout);
        mailLayout = (LinearLayout) view.findViewById(R.id.llEnterEmail);

        phoneLayout = (LinearLayout) view.findViewById(R.id.framePhone);
        numericKeyboard = (LinearLayout) view.findViewById(R.id.llNumericKeyboard);

        registrationButtonText = (TextView) view.findViewById(R.id.registrationButtonText);
        registrationButton = (FrameLayout) view.findViewById(R.id.registrationButton);

        registrationButtonTextPhone = (TextView) view.findViewById(R.id.registrationButtonTextPhone);
        registrationButtonPhone = (FrameLayout) view.findViewById(R.id.registrationButtonPhone);

        changeModeFrame = ((FrameLayout) view.findViewById(R.id.frameChangeMode));
        changeModeText = ((TextView) view.findViewById(R.id.tvChangeMode));

        codeFrame = ((FrameLayout) view.findViewById(R.id.frameCode));

        phoneEdit = ((PreImeEditText) view.findViewById(R.id.etPhone));
        countryCodeText = ((TextView) view.findViewById(R.id.tvCode));
        mailDivider = view.findViewById(R.id.dividerMail);
        phoneDivider = view.findViewById(R.id.dividerPhone);
        mailPlaceholder = (TextView) view.findViewById(R.id.tvMailPlaceholder);

        getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProItalic);
        getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.Wingdings2);
        Typeface sansProThin = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProThin);

        mailEdit.setTypeface(sansProThin);
        registrationButtonText.setTypeface(sansProThin);
        registrationButtonTextPhone.setTypeface(sansProThin);
        mailPlaceholder.setTypeface(sansProThin);
        changeModeText.setTypeface(sansProThin);
        phoneEdit.setTypeface(sansProThin);
        countryCodeText.setTypeface(sansProThin);

        // From Honeycomb on, the phone text is made selectable; older versions only make it
        // focusable.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
            phoneEdit.setTextIsSelectable(true);
        } else {
            phoneEdit.setFocusable(true);
        }

        // The handler saves the input type, sets a raw text type (or 0 before Honeycomb) while the
        // view's own onTouchEvent runs, then puts the saved type back. Returning true consumes the
        // event, so the click listener attached below is not reached by this touch path.
        phoneEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int inputType = phoneEdit.getInputType(); // backup the input type


                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
                    phoneEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    phoneEdit.setRawInputType(0);
                }

                phoneEdit.onTouchEvent(event);              // call native handler

                phoneEdit.setInputType(inputType); // restore input type

                return true; // consume touch event
            }
        });

        // Must run before numericKeypad is built and before setMode, because it creates the key
        // frames and labels that the digit pad uses.
        bindDigitKeys(view);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty field uses 18sp, any text 25sp, so the size jumps on the first digit and
                // drops back when the last digit is deleted.
                if (s.length()==0) {
                    phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                } else {
                    phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
                }
                onPhoneTextChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        View.OnClickListener phoneClickListener =
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is only requested when the field lacks it, so repeated taps don't refocus
                // the field.
                if (!phoneEdit.hasFocus()) {
                    phoneEdit.requestFocus();
                    phoneEdit.requestFocusFromTouch();
                }
            }
        };
        phoneLayout.setOnClickListener(phoneClickListener);
        phoneEdit.setOnClickListener(phoneClickListener);
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // The touched flag only goes from false to true on focus loss; onPhoneTextChanged
                // then recolours the divider for the new focus state.
                if (!hasFocus) {
                    if (!phoneTouched) {
                        phoneTouched = true;
                    }
                }
                onPhoneTextChanged();
            }
        });



        codeFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The country list loads asynchronously; on success the search panel is hidden and
                // the country code screen opens with the current number, the profile and the
                // settings flag, tagged with ACTION_CODE_START_CHANGE_CODE_COUNTRY.
                ESTApp.instance.authClient.loadCountries(new CountryListCallback() {
                    @Override
                    public void onLoaded(ArrayList<Country> list) {


                        hideSearchPanel();
                        String phone = numericKeypad.getNumber();

                        getEstActivity().showCountryCode(list, userProfile,  wentFromSettings, phone, ACTION_CODE_START_CHANGE_CODE_COUNTRY, TransitionType.Standard);
                    }

                    @Override
                    public void onStart() {
                        Toast.makeText(getEstActivity(), "Ошибка получения стран", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });

        View.OnClickListener mailClickListener =

        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusAndShowKeyboard(mailEdit);
            }
        };
        mailInputLayout.setOnClickListener(mailClickListener);
        mailEdit.setOnClickListener(mailClickListener);

        mailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // The placeholder shows only when the field is unfocused and empty, and the
                // floating hint is cleared then; any other case hides the placeholder and shows
                // the hint.
                if (!hasFocus && mailEdit.getText().toString().length()<=0) {
                    mailPlaceholder.setVisibility(View.VISIBLE);
                    mailInputLayout.setHintText("");
                } else {
                    mailPlaceholder.setVisibility(View.INVISIBLE);
                    mailInputLayout.setHintText("Эл. почта");
                }


                if (hasFocus) {
                    registerView(mailEdit);
                } else {

                    if (!mailTouched) {
                        mailTouched = true;
                    }

                }
                onMailTextChanged();
            }
        });

        // Each keystroke revalidates the address and refreshes the divider and the buttons.
        mailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                onMailTextChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        registrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button is hidden before the request, so it takes no more taps while
                // findPerson runs; onFailure makes registrationButton visible again.
                registrationButton.setVisibility(View.INVISIBLE);
                registrationButton.invalidate();

                hideSearchPanel();

                submitContact();
            }
        });

        registrationButtonPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                registrationButtonPhone.setVisibility(View.INVISIBLE);
                registrationButtonPhone.invalidate();

                hideSearchPanel();

                submitContact();
            }
        });


        changeModeFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips at once, but when the keyboard is open the layout switch waits
                // for onHidden, so the keyboard closes before the fields swap.
                phoneMode = !phoneMode;

                if (!ESTApp.instance.uiController.isKeyboardVisible()) {

                    // Touched flags are cleared so the new field does not start out coloured as an
                    // error.
                    mailTouched = false;
                    phoneTouched = false;

                    setMode(phoneMode);

                } else {
                    // the mode is applied once the keyboard has been hidden
                    restoreModePending = true;
                    ESTApp.instance.uiController.hideKeyboard();
                }
            }
        });

        // The helper wraps phoneEdit and takes the default countryId; readArguments may later set
        // another country on it.
        numericKeypad = new CodeInputHelper(phoneEdit);
        numericKeypad.setCountryId(Integer.valueOf((int) countryId));

        // numericKeypad already exists at this point, so setMode also revalidates the phone field.
        setMode(phoneMode);

        // Runs last because it calls setCountryId, setNumber and possibly setMode, which all need
        // the keypad and views above.
        readArguments();

        return view;
    }




    /**
     * Stores the mode, refreshes phone validity when the keypad exists, then swaps which layout,
     * hint and mode link text are visible. For true, mail is shown, phone is gone and the digit
     * pad is invisible; for false, the reverse, and phoneEdit takes focus.
     */
    private void setMode(boolean phoneMode) {
        this.phoneMode = phoneMode;

        if (numericKeypad != null) {
            onPhoneTextChanged();
        }

        if (phoneMode) {

            // If phoneEdit still has focus, focus and the keyboard move to mailEdit and the hint
            // replaces the placeholder; otherwise the placeholder shows until mailEdit is tapped.
            if (phoneEdit.hasFocus()) {
                focusAndShowKeyboard(mailEdit);
                mailPlaceholder.setVisibility(View.INVISIBLE);
                mailInputLayout.setHintText("Эл. почта");
            } else {
                mailPlaceholder.setVisibility(View.VISIBLE);
                mailInputLayout.setHintText("");
            }

            changeModeText.setText("ВОЙТИ ЧЕРЕЗ НОМЕР ТЕЛЕФОНА");
            mailLayout.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.GONE);
            numericKeyboard.setVisibility(View.INVISIBLE);
        } else {
            mailPlaceholder.setVisibility(View.INVISIBLE);

            phoneEdit.requestFocus();
            phoneEdit.requestFocusFromTouch();

            changeModeText.setText("ВОЙТИ ЧЕРЕЗ ЭЛ. ПОЧТУ");
            mailLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.VISIBLE);
            numericKeyboard.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Finds the ten digit keys, the delete key and their labels, sets the thin typeface on the
     * labels and routes each key to pressDigit or pressDelete. The SMS key frame is made
     * invisible.
     */
    private void bindDigitKeys(View view) {
        Typeface sansProThin = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProThin);

        digitLabel1 = ((TextView) view.findViewById(R.id.tvKey1));
        digitLabel2 = ((TextView) view.findViewById(R.id.tvKey2));
        digitLabel3 = ((TextView) view.findViewById(R.id.tvKey3));
        digitLabel4 = ((TextView) view.findViewById(R.id.tvKey4));
        digitLabel5 = ((TextView) view.findViewById(R.id.tvKey5));
        digitLabel6 = ((TextView) view.findViewById(R.id.tvKey6));
        digitLabel7 = ((TextView) view.findViewById(R.id.tvKey7));
        digitLabel8 = ((TextView) view.findViewById(R.id.tvKey8));
        digitLabel9 = ((TextView) view.findViewById(R.id.tvKey9));
        digitLabel0 = ((TextView) view.findViewById(R.id.tvKey0));


        smsLabel    = ((TextView) view.findViewById(R.id.tvKeySMS));
        phoneLabel  = ((TextView) view.findViewById(R.id.tvKeyPhone));


        digitLabel1.setTypeface(sansProThin);
        digitLabel2.setTypeface(sansProThin);
        digitLabel3.setTypeface(sansProThin);
        digitLabel4.setTypeface(sansProThin);
        digitLabel5.setTypeface(sansProThin);
        digitLabel6.setTypeface(sansProThin);
        digitLabel7.setTypeface(sansProThin);
        digitLabel8.setTypeface(sansProThin);
        digitLabel9.setTypeface(sansProThin);
        digitLabel0.setTypeface(sansProThin);

        smsLabel.setTypeface(sansProThin);
        phoneLabel.setTypeface(sansProThin);

        keyFrame1 = ((FrameLayout) view.findViewById(R.id.flKey1));
        keyFrame2 = ((FrameLayout) view.findViewById(R.id.flKey2));
        keyFrame3 = ((FrameLayout) view.findViewById(R.id.flKey3));
        keyFrame4 = ((FrameLayout) view.findViewById(R.id.flKey4));
        keyFrame5 = ((FrameLayout) view.findViewById(R.id.flKey5));
        keyFrame6 = ((FrameLayout) view.findViewById(R.id.flKey6));
        keyFrame7 = ((FrameLayout) view.findViewById(R.id.flKey7));
        keyFrame8 = ((FrameLayout) view.findViewById(R.id.flKey8));
        keyFrame9 = ((FrameLayout) view.findViewById(R.id.flKey9));
        keyFrame0 = ((FrameLayout) view.findViewById(R.id.flKey0));

        keyFrameSms = ((FrameLayout) view.findViewById(R.id.flKeySMS));
        keyFrameDel = ((FrameLayout) view.findViewById(R.id.flKeyDel));

        keyFrame1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(1);
            }
        });

        keyFrame2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(2);
            }
        });

        keyFrame3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(3);
            }
        });

        keyFrame4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(4);
            }
        });

        keyFrame5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(5);
            }
        });

        keyFrame6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(6);
            }
        });

        keyFrame7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(7);
            }
        });

        keyFrame8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(8);
            }
        });

        keyFrame9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(9);
            }
        });

        keyFrame0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDigit(0);
            }
        });

        keyFrameDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressDelete();
            }
        });

        keyFrameSms.setVisibility(View.INVISIBLE);
    }


    /**
     * The digit goes through numericKeypad, which edits phoneEdit; the text watcher on phoneEdit
     * then revalidates.
     */
    private void pressDigit(int digit) {

        numericKeypad.appendDigit(digit);
        cancelPendingLoad();
    }


    private void pressDelete() {
        numericKeypad.deleteDigit();

        cancelPendingLoad();
    }



    /**
     * Adds registrationButton to the event builder and a GuiCallback whose only active hook is
     * onHidden.
     */
    @Override
    protected GuiCallback createEvent(EventBuilder e) {
        e.addView(registrationButton );
        e.addCallback(new GuiCallback() {
            @Override public void onShow() {
            }

            @Override public void onHide() {

            }

            // Called after the keyboard hides; a pending mode switch from the mode link is applied
            // here with fresh touched flags, and the flag is cleared either way.
            @Override
            public void onHidden() {

                // apply the mode switch that waited for the keyboard to close
                if (restoreModePending) {

                    mailTouched = false;
                    phoneTouched = false;

                    setMode(phoneMode);
                }
                restoreModePending = false;
            }

            @Override public void onShowStep(int hFrom) {
            }

            @Override
            public void onHideStep(int hFrom) {
            }
        });
        return super.createEvent(e);
    }


    /**
     * Applies arguments in order: profile and settings flag, then country, then the saved number,
     * then the mode. With no arguments nothing changes.
     */
    private void readArguments()  {

        final Bundle args = getArguments();

        if (args != null) {

            userProfile = args.getParcelable("userProfile");


            wentFromSettings = args.getBoolean("wentFromSettings", false);

            country = (Country) args.getParcelable("resultCountry");

            // A passed country sets the id, the code label and the keypad country, and clears the
            // number, which is set again from phoneWithoutCode below.
            if(country != null) {

                countryId = country.getCountryId();
                countryCodeText.setText(country.getPhoneCode());
                numericKeypad.setCountryId(Integer.valueOf((int) countryId));
                numericKeypad.setNumber("");

            } else if (ESTApp.instance.getAuthClient() != null && ESTApp.instance.getAuthClient().getCity() != null) {

                    City city = ESTApp.instance.getAuthClient().getCity();

                    if (city != null){
                        // Without a passed country, the list is loaded and matched against the
                        // city's country id; with several matches the last one wins. After
                        // applying it the number is reset, so the saved phoneWithoutCode is
                        // applied again inside the callback.
                        ESTApp.instance.getAuthClient().loadCountries(new CountryListCallback() {
                            @Override
                            public void onLoaded(ArrayList<Country> list) {

                                Country c = null;

                                for (Country item: list) {
                                    if (item.getCountryId() == city.getCountryId()) {
                                        c = item;
                                    }
                                }

                                if (c != null) {
                                    country = c;
                                    countryId   = country.getCountryId();
                                    countryCodeText.setText(country.getPhoneCode());
                                    numericKeypad.setCountryId(Integer.valueOf((int) countryId));

                                    numericKeypad.setNumber("");


                                    String number = args.getString("phoneWithoutCode");

                                    if (number != null && !number.equals("")) {

                                        numericKeypad.clear();

                                        numericKeypad.setNumber(number);
                                    }

                                }
                            }

                            @Override
                            public void onStart() {
                                System.out.println("FLoginEmail getCountriesNoLoading onGetCountryListFailure()");
                            }
                        });
                    }
            }

            // Applied right away so the number shows before, or without, the asynchronous country
            // lookup.
            String number = args.getString("phoneWithoutCode");

            if (number != null && !number.equals("")) {

                numericKeypad.clear();

                numericKeypad.setNumber(number);
            }


            boolean modeIsPhone = args.getBoolean("modeIsPhone", false);

            // setMode receives false here, so modeIsPhone=true opens the phone layout with the
            // digit pad.
            if (modeIsPhone) {
                setMode(!modeIsPhone);
            }
        }
    }


    /**
     * The mode link is hidden once the field of the current mode has text, e.g. typing one digit
     * in the phone layout hides it and deleting it shows it again. The continue button for the
     * current mode shows only when isContinueEnabled is true; otherwise both are gone.
     */
    private void updateButtons() {

        boolean phoneValueEntered =  phoneEdit.getText().toString().isEmpty() == false;
        boolean mailValueEntered  =  mailEdit .getText().toString().isEmpty() == false;

        if (phoneMode && mailValueEntered || !phoneMode && phoneValueEntered ) {
            changeModeFrame.setVisibility(View.INVISIBLE);
        } else {
            changeModeFrame.setVisibility(View.VISIBLE);
        }

        if (isContinueEnabled() ) {

            if (phoneMode) {
                registrationButton.setVisibility(View.VISIBLE);
                registrationButtonPhone.setVisibility(View.GONE);

            } else {
                registrationButton.setVisibility(View.GONE);
                registrationButtonPhone.setVisibility(View.VISIBLE);
            }

        } else {
            registrationButton.setVisibility(View.GONE);
            registrationButtonPhone.setVisibility(View.GONE);
        }
    }


    /**
     * Only the validity of the field in the current mode counts, so a valid phone does not enable
     * continue while phoneMode is true.
     */
    private boolean isContinueEnabled() {
        return mailValid && phoneMode || phoneValid  && !phoneMode ;
    }

    /**
     * Validity is computed before updateButtons, so the buttons reflect the current text. Focused:
     * orange until touched, then orange or error by validity. Unfocused: disabled colour if valid,
     * error colour otherwise, even before the field was touched.
     */
    private void onMailTextChanged() {

        mailValid = isValidEmail(String.valueOf(mailEdit.getText()));


        updateButtons();

        if (mailEdit.hasFocus()) {

            if (!mailTouched) {
                setMailDividerState(CONTROL_STATE_NORMAL);
            } else {
                if (mailValid) {
                    setMailDividerState(CONTROL_STATE_NORMAL);
                } else {
                    setMailDividerState(CONTROL_STATE_ERROR);
                }
            }

        } else {
            if (mailValid) {
                setMailDividerState(CONTROL_STATE_DISABLED);
            } else {
                setMailDividerState(CONTROL_STATE_ERROR);
            }

        }
    }

    public static final Pattern EMAIL_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{1,25})+");

    private boolean isValidEmail(String s) {

        return EMAIL_PATTERN.matcher(s).matches();
    }

    /**
     * Codes taken by setDividerColor; any other value leaves the divider colour as it is.
     */
    private static final int CONTROL_STATE_DISABLED = 0;
    private static final int CONTROL_STATE_NORMAL   = 1;
    private static final int CONTROL_STATE_ERROR    = 2;

    /**
     * Passed with showCountryCode as the action that opens the country picker.
     */
    private static final int ACTION_CODE_START_CHANGE_CODE_COUNTRY   = 5;


    boolean phoneTouched = false;
    boolean phoneValid   = false;


    private void setMailDividerState(int state) {
       setDividerColor(mailDivider, state);

    }

    /**
     * Unlike mail, an unfocused field that was never touched gets the disabled colour even when
     * invalid. updateButtons runs at the end, after phoneValid is updated.
     */
    private void onPhoneTextChanged()
    {

        phoneValid = isValidPhone(String.valueOf(phoneEdit.getText()));


        if (phoneEdit.hasFocus()) {

            if (!phoneTouched) {
                setPhoneDividerState(CONTROL_STATE_NORMAL);
            } else {
                if (phoneValid) {
                    setPhoneDividerState(CONTROL_STATE_NORMAL);
                } else {
                    setPhoneDividerState(CONTROL_STATE_ERROR);
                }
            }
        } else {
            if (phoneValid || !phoneTouched) {
                setPhoneDividerState(CONTROL_STATE_DISABLED);
            } else {
                setPhoneDividerState(CONTROL_STATE_ERROR);
            }
        }

        updateButtons();
    }

    /**
     * With a mask the helper decides completeness; without one the raw text length must be 8 to 16
     * inclusive, e.g. 7 characters fail, 16 pass and 17 fail.
     */
    private boolean isValidPhone(String s) {

        if (numericKeypad.hasMask()) {
            return numericKeypad.isComplete();
        } else {
            if (s.length() >= 8) {
                if (s.length() <= 16) {
                    return true;
                }
            }
        }
        return false;
    }

    private void setPhoneDividerState(int state) {
        setDividerColor(phoneDivider, state);
    }


    /**
     * Each colour change also calls updateButtons, so a state change keeps the buttons in step
     * even when called outside the text handlers.
     */
    private void setDividerColor(View divider, int state) {
        switch (state) {

            case CONTROL_STATE_NORMAL:
                divider.setBackgroundResource(R.color.color_est_orange);
                break;


            case CONTROL_STATE_DISABLED:
                divider.setBackgroundResource(R.color.color_side_menu_stat_panel_divider);
                break;

            case CONTROL_STATE_ERROR:
                divider.setBackgroundResource(R.color.color_registration_divider_error);
                break;
        }


        updateButtons();
    }





    /**
     * Subtracts the height change from the spacer's bottom margin; onContentHeightRestored adds it
     * back, so the two must be called in matching pairs with the same delta to return the margin
     * to its start.
     */
    @Override
    public void onContentHeightChanged(int delta) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topMarginsFrame.getLayoutParams();

        params.bottomMargin -= delta;

        topMarginsFrame.setLayoutParams(params);
    }

    @Override
    public void onContentHeightRestored(int delta) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topMarginsFrame.getLayoutParams();

        params.bottomMargin += delta;

        topMarginsFrame.setLayoutParams(params);
    }


    @Override
    public void applyActionBarPadding() {
        // The top padding is the action bar height times the orientation factor, cast to whole
        // pixels.
        topPartLayout.setPadding(0, (int) (getActionBarHeight() * getOrientationFactor()), 0, 0);
    }


    @Override
    public BaseFragment newInstance() {
        return new EmailLoginFragment();
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }


    @Override
    public boolean isSideMenuEnabled() {
        return false;
    }

    @Override
    public void unlockOrientation() {
      // This override requests portrait orientation instead of releasing it.
      getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    /**
     * In phoneMode the trimmed email is the contact; otherwise it is the code label text followed
     * by the keypad number, e.g. code "+7" and number "9001234567" give "+79001234567". findPerson
     * gets it as the phone argument or as the email argument, with null in the other.
     */
    private void submitContact() {

        final String contact;

        if (phoneMode) {
            contact = mailEdit.getText().toString().trim();
        } else {
            String code = countryCodeText.getText().toString() + numericKeypad.getNumber();
            contact = code;
        }


        ESTApp.instance.authClient.findPerson(phoneMode ? null : contact, phoneMode ? contact : null, new PersonFindCallback() {
            @Override
            public void onLoaded(PersonFind personFind) {
                // A null result is treated as an empty PersonFind, so isRegistered below decides
                // the route.
                if (personFind == null) {
                    personFind = new PersonFind();
                }

                if (phoneMode) {
                    personFind.setEmail(contact);
                } else {
                    personFind.setPhone(contact);

                    personFind.setCountryId(countryId);
                    personFind.setPhoneCode(countryCodeText.getText().toString());
                }

                // Registered persons go to password login with the filled PersonFind; others go to
                // registration with true as the last argument, which onError passes as false.
                if (personFind.isRegistered()) {
                    getEstActivity().showLoginPassword(personFind, wentFromSettings, TransitionType.Next);
                } else {
                    String phoneCode = !phoneMode ? countryCodeText.getText().toString() : null;
                    getEstActivity().showPasswordRegistration(contact, phoneCode, countryId, !phoneMode, true);
                }
            }

            @Override
            public void onError(APIError error) {
                String phoneCode = !phoneMode ? countryCodeText.getText().toString() : null;
                getEstActivity().showPasswordRegistration(contact, phoneCode, countryId, !phoneMode, false);
            }

            @Override
            public void onFailure(APIError error) {
                // Only registrationButton is made visible again here before the error is shown.
                registrationButton.setVisibility(View.VISIBLE);
                showApiError(error);
            }
        });
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }


    /**
     * Returns to the settings pager at index 3 when opened from settings, otherwise to the pin
     * code pager if any profile exists, else to the start screen.
     */
    @Override public void navigateBack() {

        hideSearchPanel();

        if (wentFromSettings) {
            getEstActivity().showSettingsPager(3, TransitionType.Back);
        } else {
            if (ESTApp.instance.authClient.getProfiles().size() > 0)  {
                getEstActivity().showPinCodePager(userProfile, TransitionType.Back);
            } else  {
                getEstActivity().showStart(TransitionType.Back);
            }
        }
    }

}
