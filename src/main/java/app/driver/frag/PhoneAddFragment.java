/*
 * Runs a screen where the user types a phone number on an on-screen digit keypad, picks a country,
 * and asks for the number to be confirmed by a call or by SMS. Digits go into a CodeInputHelper
 * bound to the phone field. Every key press, text change and focus change ends in updateButtons,
 * which recomputes phoneValid, shows only the button for the current confirm mode and recolours
 * the divider under the field. The country code text, the phone digits and the country id are
 * written to shared preferences at the end of view creation and on each confirm, country pick and
 * back press. They are read back while the view is built, and fragment arguments then override
 * them. Confirming first registers the phone through the auth client, and only inside that
 * callback asks for a call or an SMS and opens the matching screen.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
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
import est.auth.Responses.City;
import est.auth.Responses.Country;
import est.auth.requests.AddPhoneRequest;
import est.auth.requests.ConfirmByCallRequest;
import est.auth.requests.SendSmsRequest;
import est.auth.callbacks.CountryListCallback;
import est.auth.callbacks.EmptyCallback;
import est.auth.callbacks.ErrorStringCallback;
import est.auth.callbacks.SubmitCallback;
import app.driver.common.TransitionType;
import est.driver.ESTApp;
import est.driver.plus.R;
import est.driver.utils.FontProvider;
import est.driver.utils.PermissionRequester;
import est.gui.controls.CodeInputHelper;
import est.gui.controls.PreImeEditText;

import java.util.ArrayList;

public class PhoneAddFragment extends BaseFragment {

    /**
     * Passed to PermissionRequester as the view it is tied to.
     */
    FrameLayout rootFrame;
    /**
     * Its bottom margin is shrunk and restored by onContentHeightChanged and
     * onContentHeightRestored.
     */
    FrameLayout topMarginsFrame;

    TextView codeText;
    PreImeEditText phoneInput;

    LinearLayout phoneFrame;
    FrameLayout codeFrame;

    FrameLayout contextTipFrame;
    TextView phoneTipText;
    TextView smsTipText;
    View phoneDivider;

    TextView confirmByPhoneButtonText;
    FrameLayout confirmByPhoneButton;

    TextView confirmBySMSButtonText;
    FrameLayout confirmBySMSButton;

    TextView smsKeyText;
    TextView phoneKeyText;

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

    TextView key1Text;
    TextView key2Text;
    TextView key3Text;
    TextView key4Text;
    TextView key5Text;
    TextView key6Text;
    TextView key7Text;
    TextView key8Text;
    TextView key9Text;
    TextView key0Text;

    private CodeInputHelper codeHelper;

    /**
     * Becomes true on the first blur of the phone field and nothing here sets it back to false.
     * After that, an invalid number shows the error divider even while the field is focused.
     */
    boolean phoneFocusLost = false;
    /**
     * Cached result of the last updateButtons call. hasValidPhone reads this value and does not
     * revalidate, so it is only as fresh as the latest key press, text change or focus change.
     */
    boolean phoneValid = false;

    /**
     * Default country id. It also serves as the fallback in restoreState's getLong, so it holds
     * only until saved data or arguments replace it.
     */
    public long countryId = 643;
    /**
     * Stays null unless arguments carry a country or the async lookup in loadArguments finds one.
     * It is passed as is to showPhoneConfirm.
     */
    public Country selectedCountry;

    /**
     * True means confirm by call, false means confirm by SMS. The keypad's SMS key flips it.
     */
    private boolean confirmByPhone = true;

    /**
     * Created in onCreateView for CALL_PHONE. onRequestPermissionsResult feeds the permission
     * results back to it.
     */
    private PermissionRequester permissionHelper = null;

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    /**
     * Steps run in a fixed order. Views and the keypad are bound before any listener can touch
     * them. codeHelper is created before restoreState and loadArguments, which both write to it.
     * Saved state is applied before the arguments so that the arguments win. saveState then
     * persists the merged result.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_phone_add, container, false);

        rootFrame = (FrameLayout) view.findViewById(R.id.root);

        topMarginsFrame = (FrameLayout)view.findViewById(R.id.topMarginsFrame);

        phoneInput = (PreImeEditText) view.findViewById(R.id.etPhone);
        codeText = (TextView) view.findViewById(R.id.tvCode);

        confirmByPhoneButtonText = (TextView) view.findViewById(R.id.confirmByPhoneButtonText);
        confirmBySMSButtonText = (TextView) view.findViewById(R.id.confirmBySMSButtonText);

        phoneTipText = (TextView) view.findViewById(R.id.contextTipPhone);
        smsTipText = (TextView) view.findViewById(R.id.contextTipSMS);

        phoneFrame = (LinearLayout) view.findViewById(R.id.framePhone);
        codeFrame = (FrameLayout) view.findViewById(R.id.frameCode);

        contextTipFrame = (FrameLayout) view.findViewById(R.id.contextTipLayout);

        confirmByPhoneButton = (FrameLayout) view.findViewById(R.id.confirmByPhoneButton);
        confirmBySMSButton = (FrameLayout) view.findViewById(R.id.confirmBySMSButton);

        // Only the thin face fetched into font2 is applied to views. The results of the four calls
        // before it are discarded.
        getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProItalic);
        getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.Wingdings2);
        Typeface font2 = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProThin);

        phoneInput.setTypeface(font2);
        codeText.setTypeface(font2);
        confirmByPhoneButtonText.setTypeface(font2);
        confirmBySMSButtonText.setTypeface(font2);
        phoneTipText.setTypeface(font2);
        smsTipText.setTypeface(font2);
        // Request code 124 comes back through onRequestPermissionsResult, which hands it to this
        // helper.
        permissionHelper = new PermissionRequester(getContext(), rootFrame, this,  Manifest.permission.CALL_PHONE, 124);


        phoneDivider = view.findViewById(R.id.dividerPhone);

        // On Honeycomb and later the field is made text-selectable. Older versions only get
        // setFocusable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            phoneInput.setTextIsSelectable(true);
        } else {
            phoneInput.setFocusable(true);
        }

        // Returning true consumes the event, because onTouchEvent has already been delivered by
        // hand above.
        phoneInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // handle the touch with a temporary raw input type, then restore the original one
                int stype=phoneInput.getInputType();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    phoneInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    phoneInput.setRawInputType(InputType.TYPE_NULL);
                }
                phoneInput.onTouchEvent(event);
                phoneInput.setInputType(stype);
                return true;
            }
        });

        // Must run before setConfirmByPhone below, which toggles smsKeyText and phoneKeyText.
        bindKeypad(view);

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field shows at 18sp and any content at 25sp.
                if (s.length() == 0) {
                    phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                } else {
                    phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
                }

                updateButtons();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Focus is requested only when the field lacks it, so repeated taps on the frame or the
        // field do nothing extra.
        View.OnClickListener openKeyboard = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!phoneInput.hasFocus()) {
                    phoneInput.requestFocus();
                    phoneInput.requestFocusFromTouch();
                }
            }
        };

        phoneFrame.setOnClickListener(openKeyboard);
        phoneInput.setOnClickListener(openKeyboard);

        // Only loss of focus is recorded. updateButtons runs on both gain and loss so the divider
        // colour follows focus.
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!phoneFocusLost) {
                        phoneFocusLost = true;
                    }
                }

                updateButtons();
            }
        });

        // State is saved first so the typed number survives the switch to the country list. In
        // this callback, onLoaded goes to the fragment's onLoaded, which opens the list, and
        // onStart shows the failure toast.
        codeFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveState();
                ESTApp.instance.authClient.loadCountries(new CountryListCallback() {
                    // Not the fragment itself: its onStart would stand for the fragment's own start.
                    @Override
                    public void onStart() {
                        onLoadFailed();
                    }

                    @Override
                    public void onLoaded(ArrayList<Country> countries) {
                        PhoneAddFragment.this.onLoaded(countries);
                    }
                });
            }
        });
        // Sends nothing unless the cached phoneValid is true.
        confirmBySMSButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveState();
                if (hasValidPhone()) {
                    requestVerification(false);
                }
            }
        });

        // Also needs CALL_PHONE. When checkPermission returns false, the call request is left to
        // onRequestPermissionsResult, which calls requestVerification(true) once the helper
        // reports success.
        confirmByPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveState();
                if (hasValidPhone() && permissionHelper.checkPermission()) {
                    requestVerification(true);
                }
            }
        });

        codeHelper = new CodeInputHelper(phoneInput);
        // Seeds the helper with the default country. restoreState and loadArguments may replace
        // it.
        codeHelper.setCountry(Integer.valueOf((int) countryId));
        restoreState();
        // codeHelper exists by now, so this also runs updateButtons and sets the initial button
        // state.
        setConfirmByPhone(true);
        loadArguments();
        saveState();
        // Focus starts in the phone field.
        phoneInput.requestFocus();
        phoneInput.requestFocusFromTouch();
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // requestVerification(true) is called only when the helper returns true.
        if (permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)){
            requestVerification(true);
        }
    }

    /**
     * Builds the full number as the displayed country code text followed by the helper's digits.
     * For example, code text "+1" and digits "5550100" give "+15550100". The follow-up call or SMS
     * request is sent only from inside the addPhone callback's onStart, so it always comes after
     * addPhone.
     */
    private void requestVerification(final boolean byCall){
        AddPhoneRequest addPhoneRequest = new AddPhoneRequest();
        addPhoneRequest.setType(1);
        final String code=codeHelper.getPhone();
        final String phoneNumber= codeText.getText().toString()+code;
        addPhoneRequest.setPhone(phoneNumber);
        addPhoneRequest.setCountryId(countryId);

        ESTApp.instance.authClient.addPhone(addPhoneRequest, new EmptyCallback() {
            @Override
            public void onStart() {
                // The attempt is recorded before branching, so both call and SMS paths count it.
                ESTApp.instance.phoneAttempts.onPhoneAdded(phoneNumber);
                if (byCall) {
                    ConfirmByCallRequest r = new ConfirmByCallRequest();
                    r.setCountryId(countryId);
                    r.setPhone(phoneNumber);
                    ESTApp.instance.authClient.confirmByCall(r, new ErrorStringCallback() {
                        @Override
                        public void onSuccess(String s) {
                            // Passes the string returned by confirmByCall on to the
                            // waiting-for-call screen.
                            getEstActivity().showWaitingForCall(phoneNumber, s, TransitionType.Standard);
                        }
                        @Override
                        public void onError(APIError error) {
                            showErrorMessage("Не удалось запросить подтверждение по звонку" + error.getStatusDescription());
                        }
                    });
                } else {
                    SendSmsRequest sendSmsRequest = new SendSmsRequest();
                    sendSmsRequest.setPhone(phoneNumber);
                    sendSmsRequest.setType(1);
                    ESTApp.instance.authClient.requestSms(sendSmsRequest, new SubmitCallback() {
                        @Override
                        public void onStart() {
                            ESTApp.instance.phoneAttempts.onSmsSent(phoneNumber);
                            // Passes the digits without the country code, with selectedCountry,
                            // which may be null.
                            getEstActivity().showPhoneConfirm(selectedCountry, code, TransitionType.Standard);
                        }

                        @Override
                        public void onError(APIError error) {
                            ESTApp.instance.phoneAttempts.onSmsSent(phoneNumber);
                            ESTApp.instance.phoneAttempts.onSmsSent(phoneNumber);
                            showErrorMessage("Не удалось отправить смс. Лимит попыток для данного номера исчерпан");
                        }

                        @Override
                        public void onFailure(APIError error) {
                            // Unlike onError, this shows the API error itself.
                            showApiError(error);
                        }
                    });
                }
            }

            @Override
            public void onError(APIError error) {
                // The status description is appended directly to the fixed text.
                showErrorMessage("Не удалось добавить номер" + error.getStatusDescription());
            }
        });
    }


    /**
     * Binds twelve keys: ten digit keys that call enterDigit, the SMS key, which switches the
     * confirm mode and sends nothing, and the delete key. The SMS key frame carries both the SMS
     * and phone labels, and setConfirmByPhone shows one of them.
     */
    private void bindKeypad(View v) {

        Typeface f = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProThin);

        key1Text = (TextView) v.findViewById(R.id.tvKey1);
        key2Text = (TextView) v.findViewById(R.id.tvKey2);
        key3Text = (TextView) v.findViewById(R.id.tvKey3);
        key4Text = (TextView) v.findViewById(R.id.tvKey4);
        key5Text = (TextView) v.findViewById(R.id.tvKey5);
        key6Text = (TextView) v.findViewById(R.id.tvKey6);
        key7Text = (TextView) v.findViewById(R.id.tvKey7);
        key8Text = (TextView) v.findViewById(R.id.tvKey8);
        key9Text = (TextView) v.findViewById(R.id.tvKey9);
        key0Text = (TextView) v.findViewById(R.id.tvKey0);
        smsKeyText = (TextView) v.findViewById(R.id.tvKeySMS);
        phoneKeyText = (TextView)v.findViewById(R.id.tvKeyPhone);


        key1Text.setTypeface(f);
        key2Text.setTypeface(f);
        key3Text.setTypeface(f);
        key4Text.setTypeface(f);
        key5Text.setTypeface(f);
        key6Text.setTypeface(f);
        key7Text.setTypeface(f);
        key8Text.setTypeface(f);
        key9Text.setTypeface(f);
        key0Text.setTypeface(f);
        smsKeyText.setTypeface(f);
        phoneKeyText.setTypeface(f);

        key1Frame = (FrameLayout) v.findViewById(R.id.flKey1);
        key2Frame = (FrameLayout) v.findViewById(R.id.flKey2);
        key3Frame = (FrameLayout) v.findViewById(R.id.flKey3);
        key4Frame = (FrameLayout) v.findViewById(R.id.flKey4);
        key5Frame = (FrameLayout) v.findViewById(R.id.flKey5);
        key6Frame = (FrameLayout) v.findViewById(R.id.flKey6);
        key7Frame = (FrameLayout) v.findViewById(R.id.flKey7);
        key8Frame = (FrameLayout) v.findViewById(R.id.flKey8);
        key9Frame = (FrameLayout) v.findViewById(R.id.flKey9);
        key0Frame = (FrameLayout) v.findViewById(R.id.flKey0);
        keySmsFrame = (FrameLayout) v.findViewById(R.id.flKeySMS);
        keyDelFrame = (FrameLayout) v.findViewById(R.id.flKeyDel);

        key1Frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDigit(1);
            }
        });

        key2Frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDigit(2);
            }
        });

        key3Frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDigit(3);
            }
        });

        key4Frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDigit(4);
            }
        });

        key5Frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDigit(5);
            }
        });

        key6Frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDigit(6);
            }
        });

        key7Frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDigit(7);
            }
        });

        key8Frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDigit(8);
            }
        });

        key9Frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDigit(9);
            }
        });

        key0Frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDigit(0);
            }
        });

        keySmsFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleConfirmMode();
            }
        });

        keyDelFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDigit();
            }
        });
    }

    /**
     * Each digit goes through codeHelper, and updateButtons then revalidates.
     */
    private void enterDigit(int value) {
        codeHelper.addDigit(value);
        updateButtons();
    }

    private void deleteDigit(){
        codeHelper.deleteDigit();
        updateButtons();
    }

    /**
     * setConfirmByPhone already calls updateButtons once codeHelper exists, and this method calls
     * it again afterwards.
     */
    private void toggleConfirmMode() {
        if (confirmByPhone) {
            setConfirmByPhone(false);
        } else {
            setConfirmByPhone(true);
        }
        updateButtons();
    }

    /**
     * Reads up to two arguments. With "resultCountry", that country's id and phone code are
     * applied and the phone is cleared. Without it, but with a city on the auth client, the
     * countries are loaded asynchronously and the one matching the city's country id is applied.
     * Any non-empty "phoneWithoutCode" then refills the phone.
     */
    private void loadArguments() {

        final Bundle args = getArguments();
        if (args == null) {
            return;
        }

        // Null when the argument is absent, which leads to the city-based lookup branch.
        selectedCountry = args.getParcelable("resultCountry");


        if (selectedCountry != null) {
            countryId = selectedCountry.getCountryId();
            codeText.setText(selectedCountry.getPhoneCode());
            codeHelper.setCountry(Integer.valueOf((int) countryId));
            // Clears digits restored from preferences, since the code changed. The
            // phoneWithoutCode step at the end can refill them.
            codeHelper.setPhone("");

        } else {
            if (ESTApp.instance.getAuthClient() != null && ESTApp.instance.getAuthClient().getCity() != null) {
                final City city = ESTApp.instance.getAuthClient().getCity();
                if (city != null) {

                    ESTApp.instance.getAuthClient().loadCountries(new CountryListCallback() {
                        @Override
                        public void onLoaded(ArrayList<Country> countries) {

                            Country userCountry = null;

                            // The loop does not break, so if two countries share an id the last
                            // match wins.
                            for (Country cc : countries) {
                                if (cc.getCountryId() == city.getCountryId()) {
                                    userCountry = cc;
                                }
                            }

                            if (userCountry != null) {
                                selectedCountry = userCountry;
                                countryId = selectedCountry.getCountryId();
                                codeText.setText(selectedCountry.getPhoneCode());
                                codeHelper.setCountry(Integer.valueOf((int) countryId));
                                // This runs after the synchronous phoneWithoutCode step below has
                                // already finished. Clearing here would wipe that phone, so it is
                                // applied again just after.
                                codeHelper.setPhone("");

                                String phoneWithoutCode = args.getString("phoneWithoutCode");
                                if (phoneWithoutCode != null && !phoneWithoutCode.equals("")) {
                                    codeHelper.clear();
                                    codeHelper.setPhone(phoneWithoutCode);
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
        }

        // Runs in both branches and before any async country lookup finishes. An empty string or a
        // missing key leaves the phone as it is.
        String phoneWithoutCode = args.getString("phoneWithoutCode");
        if (phoneWithoutCode != null && !phoneWithoutCode.equals("")) {
            codeHelper.clear();
            codeHelper.setPhone(phoneWithoutCode);
        }
    }

    /**
     * Buttons: with a valid phone, only the current mode's button is shown and the other is
     * INVISIBLE, keeping its space. With an invalid phone, both are GONE. Divider: style 1 when
     * focused and either not yet blurred or valid, style 2 when invalid after the first blur or
     * while unfocused, and style 0 when unfocused and valid. For example, refocusing after a blur
     * with 5 unmasked characters gives style 2.
     */
    private void updateButtons() {

        phoneValid = isPhoneValid(String.valueOf(phoneInput.getText()));

        if (phoneValid) {
            if (confirmByPhone) {
                confirmBySMSButton.setVisibility(View.INVISIBLE);
                confirmByPhoneButton.setVisibility(View.VISIBLE);
            } else {
                confirmBySMSButton.setVisibility(View.VISIBLE);
                confirmByPhoneButton.setVisibility(View.INVISIBLE);
            }
        } else {
            confirmByPhoneButton.setVisibility(View.GONE);
            confirmBySMSButton.setVisibility(View.GONE);
        }

        if (phoneInput.hasFocus()) {
            if (!phoneFocusLost) {
                updateDivider(1);
            } else {
                if (phoneValid) {
                    updateDivider(1);
                } else {
                    updateDivider(2);
                }
            }
        } else {

            if (phoneValid) {
                updateDivider(0);
            } else {
                updateDivider(2);
            }
        }
    }

    /**
     * With a mask from codeHelper, the mask must be complete. Without one, the field text length
     * must be 8 to 16 inclusive, so 7 characters fail, 8 pass and 17 fail.
     */
    private boolean isPhoneValid(String phone) {

        if ((codeHelper.hasMask() && codeHelper.isComplete())
                || (!codeHelper.hasMask() && phone.length() >= 8 && phone.length() <= 16)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 0 is the neutral colour, 1 the active colour and 2 the error colour. See applyDividerStyle.
     */
    private void updateDivider(int v) {
        applyDividerStyle(phoneDivider, v);
    }

    /**
     * Any value other than 0, 1 or 2 leaves the background unchanged. onStateChanged is still
     * called, and its body is empty.
     */
    private void applyDividerStyle(View divider, int style) {

        switch (style) {
            case 0: {
                divider.setBackgroundResource(R.color.color_side_menu_stat_panel_divider);
                break;
            }
            case 1: {
                divider.setBackgroundResource(R.color.color_est_orange);
                break;
            }
            case 2: {
                divider.setBackgroundResource(R.color.color_registration_divider_error);
                break;
            }
        }
        onStateChanged();
    }

    /**
     * The codeHelper check lets this run before the helper is created without calling
     * updateButtons. In call mode the key shows the SMS label, naming the mode the key switches
     * to, while the tip describes the current mode.
     */
    private void setConfirmByPhone(boolean f) {
        confirmByPhone = f;

        if (codeHelper != null) {
            updateButtons();
        }

        if (f) {
            smsKeyText.setVisibility(View.VISIBLE);
            phoneKeyText.setVisibility(View.INVISIBLE);

            phoneTipText.setVisibility(View.VISIBLE);
            smsTipText.setVisibility(View.INVISIBLE);

        } else {
            smsKeyText.setVisibility(View.INVISIBLE);
            phoneKeyText.setVisibility(View.VISIBLE);

            phoneTipText.setVisibility(View.INVISIBLE);
            smsTipText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The margin is reduced by delta. onContentHeightRestored adds the same delta back, so a
     * paired call with equal deltas leaves the margin unchanged.
     */
    @Override
    public void onContentHeightChanged(int delta) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topMarginsFrame.getLayoutParams();
        lp.bottomMargin -= delta;
        topMarginsFrame.setLayoutParams(lp);
        System.out.println("Off "+delta);
    }

    @Override
    public void onContentHeightRestored(int delta) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topMarginsFrame.getLayoutParams();
        lp.bottomMargin += delta;
        topMarginsFrame.setLayoutParams(lp);
        System.out.println("On "+delta);
    }

    private void onStateChanged() {
    }

    /**
     * Returns the cached flag and does not validate again.
     */
    private boolean hasValidPhone() {
        return phoneValid;
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public BaseFragment newInstance() {
        return new PhoneAddFragment();
    }

    /**
     * State is saved before leaving. The drawer is opened only when an activity is attached and
     * the navigator reports it closed.
     */
    @Override
    public void navigateBack() {
        saveState();
        hideSearchPanel();

        if (getEstActivity() != null) {
            if (ESTApp.instance.navigator.drawerClosed) {
                // Back opens the closed drawer after 50 ms.
                ESTApp.instance.navigator.openDrawerAfter(50);
            }
        }
    }

    /**
     * Reached from the country list callback set in onCreateView. It hides the search panel and
     * opens the country list with the loaded countries.
     */
    public void onLoaded(ArrayList<Country> countries) {
        hideSearchPanel();
        getEstActivity().showCountryList( countries, 3, TransitionType.Standard);
    }

    /**
     * Despite the name, this sets the activity to portrait orientation.
     */
    @Override
    public void unlockOrientation() {
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Shows a short toast. The country list callback's onStart leads here.
     */
    public void onLoadFailed() {
        Toast.makeText(getEstActivity(),"Ошибка получения стран", Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes the code text, the helper's digits and countryId under fixed keys that restoreState
     * reads back. commit writes synchronously before returning.
     */
    protected void saveState() {
        SharedPreferences savedData = getEstActivity().getSharedPreferences("regScreenSavedData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedData.edit();
        editor.putString("reg_saved_phone_code", codeText.getText().toString());
        editor.putString("reg_saved_phone", codeHelper.getPhone());
        editor.putLong("reg_saved_country_id", countryId);
        editor.commit();
    }

    /**
     * A missing country id keeps the current countryId. Empty saved strings leave the code text
     * and the phone untouched. The phone is reset to empty before the saved digits are applied.
     */
    protected void restoreState() {
        SharedPreferences savedData = getEstActivity().getSharedPreferences("regScreenSavedData", Context.MODE_PRIVATE);

        String phoneCode = savedData.getString("reg_saved_phone_code", "");
        String phoneWithoutCode = savedData.getString("reg_saved_phone", "");
        countryId = savedData.getLong("reg_saved_country_id", countryId);
        codeHelper.setCountry(Integer.valueOf((int) countryId));

        if (phoneCode.length() > 0) {
            codeText.setText(phoneCode);
        }
        if (phoneWithoutCode.length() > 0) {
            codeHelper.setPhone("");
            codeHelper.setPhone(phoneWithoutCode);
        }
    }

}
