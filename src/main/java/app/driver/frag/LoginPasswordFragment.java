/*
 * Handles the password step of login for a person found on an earlier screen and passed in the
 * arguments under "personFind". onCreateView wires the field, the eye toggle, the submit and
 * forgot-password controls, then reads the arguments, builds the title from the person's name,
 * phone or email and loads the avatar, so the arguments must carry a non-null personFind before
 * the view is created. Every text change and focus change runs onPasswordChanged, which recomputes
 * validity, sets the divider state, shows or hides the submit button and picks between the two
 * forgot-password labels. submitPassword sends the phone or email with the password to the auth
 * client, whose callbacks either mark the password as rejected or move on to the cabinet or the
 * country list. MaskTransformation shows every character as the same dot.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import est.auth.Inner.location.PhoneFormatter;
import est.auth.Inner.model.APIError;
import est.auth.PhotoType;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;
import est.auth.Responses.PersonFind;
import est.auth.callbacks.CancelCallback;
import est.auth.callbacks.CountriesOrganizationsCallback;
import est.auth.requests.ChangePasswordRequest;
import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.plus.R;
import est.driver.utils.FontProvider;
import est.driver.utils.ImageLoader;
import est.gui.controls.PreImeEditText;
import est.gui.controls.RoundImageButton;
import est.gui.events.EventBuilder;
import est.gui.callbacks.GuiCallback;

import java.util.ArrayList;

public class LoginPasswordFragment extends BaseFragment {

    FrameLayout rootFrame;
    FrameLayout registrationButton;
    TextView registrationButtonText;
    PreImeEditText passwordField;
    TextView driverNameText;
    TextView forgotPasswordText;
    TextView forgotPasswordBrightText;

    View passwordDivider;
    ImageView ellipsizeShadow;

    /**
     * Read from the arguments, false when absent; navigateBack passes it on so the email login
     * screen knows whether it was reached from settings.
     */
    private boolean wentFromSettings;
    /**
     * Kept up to date by onPasswordChanged; a click on the submit button does nothing while it is
     * false.
     */
    boolean passwordValid = false;
    /**
     * Set on the first loss of focus and never cleared, so an error colour appears on the
     * unfocused field only after the user has left it at least once.
     */
    boolean hasLostFocus = false;

    /**
     * Default held by lastIncorrectPassword, restored whenever the focused field holds anything
     * other than the last rejected password.
     */
    private final String kDefaultLastIncorrectPassword = "lastIncorrectPassword278465328989523";
    /**
     * Holds the password the server last rejected; while the field contains exactly this text it
     * is treated as incorrect, the divider shows the error state and the submit button stays
     * hidden.
     */
    private String lastIncorrectPassword = kDefaultLastIncorrectPassword;
    FrameLayout framePass;
    FrameLayout eyeFrame;
    ToggleButton eyeToggle;
    FrameLayout topMarginsFrame;
    FrameLayout forgotPassFrame;
    RoundImageButton avatarButton;
    ImageView avatarImage;

    // Data
    private PersonFind personFind; // Passing from previous fragment

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Инфлейтим view из xml файла с вёрсткой
        View v = inflater.inflate(R.layout.f_login_pass, parent, false);
        passwordField = (PreImeEditText) v.findViewById(R.id.etPass);
        topMarginsFrame = (FrameLayout) v.findViewById(R.id.topMarginsFrame);
        rootFrame = (FrameLayout) v.findViewById(R.id.root);
        framePass = (FrameLayout) v.findViewById(R.id.framePass);
        registrationButtonText = (TextView) v.findViewById(R.id.registrationButtonText);
        registrationButton = (FrameLayout) v.findViewById(R.id.registrationButton);
        passwordDivider = v.findViewById(R.id.dividerPass);
        forgotPassFrame = (FrameLayout) v.findViewById(R.id.frameForgotPass);
        forgotPasswordText = (TextView) v.findViewById(R.id.tvForgotPassword);
        forgotPasswordBrightText = (TextView) v.findViewById(R.id.tvForgotPasswordBright);
        driverNameText = (TextView) v.findViewById(R.id.tvDriverName);
        ellipsizeShadow = (ImageView) v.findViewById(R.id.ivEllipsizeShadow);
        eyeFrame = (FrameLayout) v.findViewById(R.id.frameEye);
        eyeToggle = (ToggleButton) v.findViewById(R.id.toggleEyePass);
        avatarImage = (ImageView) v.findViewById(R.id.ivAvatar);
        avatarButton = (RoundImageButton) v.findViewById(R.id.ribAvatar);

        Typeface pfBold = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        Typeface pfLight = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        Typeface pfItalic = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProItalic);
        Typeface wingdings2 = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.Wingdings2);
        Typeface pfThin = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProThin);

        driverNameText.setTypeface(pfLight);
        passwordField.setTypeface(pfLight);

        forgotPasswordText.setTypeface(pfThin);
        forgotPasswordBrightText.setTypeface(pfThin);
        registrationButtonText.setTypeface(pfThin);

        // One listener serves both the surrounding frame and the field itself, so a tap on either
        // focuses the field and opens the keyboard.
        View.OnClickListener pfl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusAndShowKeyboard(passwordField);
            }
        };

        framePass.setOnClickListener(pfl);
        passwordField.setOnClickListener(pfl);
        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Registers the field with the base fragment each time it gains focus.
                    registerView(passwordField);
                } else {
                    if (!hasLostFocus) {
                        hasLostFocus = true;
                    }
                }
                // Runs on gaining as well as losing focus, because the divider state depends on
                // focus as well as on the text.
                onPasswordChanged();
            }
        });

        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Validation runs on every edit, so the submit button appears as soon as the sixth
                // character is typed and disappears when the length drops back below six.
                onPasswordChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        registrationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSearchPanel();

                // Even when the button is tapped, submission only goes ahead if the last
                // validation passed.
                if (passwordValid) {
                    submitPassword();
                }
            }
        });

        forgotPassFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSearchPanel();

                // Recovery prefers the phone: with a phone number it opens SMS recovery, with only
                // an email it asks the auth client to send a confirmation mail, and with neither,
                // or with no personFind at all, the tap does nothing beyond hiding the panel.
                if (personFind != null) {
                    if (personFind.getPhone() != null) {
                        // at least we have phone, go to confirmation
                        getEstActivity().showRecoveryBySms(null, personFind, TransitionType.Next);
                    } else if (personFind.getEmail() != null) {
                        // ask for confirmation by mail
                        ESTApp.instance.authClient.sendConfirmationMail(personFind.getEmail(), new CancelCallback() {

                            @Override
                            public void onStart() {
                                // The letter-sent screen is shown from onStart, with 1 passed
                                // through as its last argument.
                                hideSearchPanel();
                                getEstActivity().showLetterSent(null, personFind, TransitionType.Next, 1);
                            }

                            @Override
                            public void onError(APIError error) {
                                hideSearchPanel();
                                showApiError(error);
                            }

                            @Override
                            public void onFailure(APIError error) {
                                // Unlike onError, a failure shows the error without hiding the
                                // search panel first.
                                showApiError(error);
                            }
                        });
                    }
                }
            }
        });

        rootFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSearchPanel();
            }
        });

        eyeFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                togglePasswordVisibility();
            }
        });

        // Starts checked with the mask applied, so the password is hidden at first;
        // togglePasswordVisibility keeps the toggle and the transformation in step from then on.
        eyeToggle.setChecked(true);
        passwordField.setTransformationMethod(new MaskTransformation());

        // let's reach some arguments!
        readArguments();
        // updateTitle and loadAvatar both read personFind, which readArguments fills, so the order
        // matters; loadAvatar needs personFind to be non-null.
        updateTitle(personFind);
        loadAvatar();

        return v;
    }

    /**
     * When the auth client's loadPhoto result has no file name, the default image is made visible
     * straight away. The notifier then loads the avatar from the person's id and URL into the
     * round button, showing the button on success and on failure showing the default image and
     * hiding the button.
     */
    private void loadAvatar() {
        if (ESTApp.instance.getAuthClient().loadPhoto(PhotoType.Avatar, personFind.getId()).getFileName() == null) {
            // set default avatar
            avatarImage.setVisibility(View.VISIBLE);
        }

        ESTApp.instance.getNotifier().loadAvatarWithPath(avatarButton, personFind.getId(), null, personFind.getAvatarUrl(), new ImageLoader.LoadCallback() {
            @Override
            public void onSuccess() {
                avatarButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure() {
                avatarImage.setVisibility(View.VISIBLE);
                avatarButton.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focuses the field and opens the keyboard every time the screen resumes, not only when it
        // is first created.
        getEstActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                focusAndShowKeyboard(passwordField);
            }
        });
    }

    @Override
    protected GuiCallback createEvent(EventBuilder builder) {
        // Adds the submit button and the root frame to the builder before the base class builds
        // the callback from it.
        builder.addView(registrationButton);
        builder.addRootView(rootFrame, this);
        return super.createEvent(builder);
    }

    /**
     * Without arguments personFind stays null and wentFromSettings stays false.
     */
    private void readArguments() {
        final Bundle args = getArguments();
        if (args != null) {
            personFind = args.getParcelable("personFind");
            wentFromSettings = args.getBoolean("wentFromSettings", false);
        }
    }

    /**
     * The title is the upper-cased name; if that is empty it falls back to the phone, or to the
     * lower-cased email when there is no phone. The phone is reformatted only when profileId is
     * non-zero and the prefix non-empty: a leading prefix is cut off, the rest is formatted and
     * the prefix plus a space is put in front. For example prefix "+7" and phone "+79001234567"
     * give "+7 " followed by the formatted "9001234567". A null person gives an empty title, and
     * getName must not return null.
     */
    private void updateTitle(PersonFind person) {
        String drvName = "";
        if (person != null) {
            drvName = person.getName().toUpperCase();
            if ("".equals(drvName)) {
                final String phone = person.getPhone();
                if (phone != null) {
                    drvName = phone;
                    final long profileId = person.getProfileId();
                    if (profileId != 0 && person.getPhonePrefix() != null && person.getPhonePrefix().length() > 0) {
                        // already have the phone prefix?
                        final String s = person.getPhonePrefix();
                        if (drvName.startsWith(s)) {
                            drvName = drvName.substring(s.length());
                        }
                        drvName = person.getPhonePrefix() + " " + PhoneFormatter.formatPhone(drvName, profileId);
                    }
                } else {
                    if (person.getEmail() != null) {
                        drvName = person.getEmail().toLowerCase();
                    }
                }
            }
        }
        setTitle(drvName);
    }

    private void setTitle(String str) {
        // The shadow over the text's edge is shown only when the string is at least as wide as the
        // view.
        boolean textFillsView = textFillsView(driverNameText, str);
        if (textFillsView) {
            ellipsizeShadow.setVisibility(View.VISIBLE);
        } else {
            ellipsizeShadow.setVisibility(View.INVISIBLE);
        }
        driverNameText.setText(str);
    }

    private boolean textFillsView(TextView v, String text) {
        // Compares the text's rendered width in pixels with the view's measured width; before the
        // first layout pass the measured width is 0, so any string, including an empty one
        // measuring 0, counts as filling the view.
        if (v.getPaint().measureText(text) >= v.getMeasuredWidth()) {
            return true;
        }
        return false;
    }

    /**
     * Checked means masked: each call flips both the toggle and the transformation, and a null
     * transformation shows the text as typed.
     */
    private void togglePasswordVisibility() {
        if (eyeToggle.isChecked()) {
            eyeToggle.setChecked(false);

            passwordField.setTransformationMethod(null);
        } else {
            eyeToggle.setChecked(true);

            passwordField.setTransformationMethod(new MaskTransformation());
        }

        // Puts the cursor back at the end of the text after switching between masked and plain.
        passwordField.setSelection(passwordField.getText().length());
    }

    /**
     * Divider states are 0 neutral, 1 focused and 2 error. While focused the state is 2 only when
     * the text equals the last rejected password, and otherwise the record is cleared and the
     * state is 1. While unfocused it stays 0 until the field has been left once, then is 0 only
     * for a valid, not rejected password and 2 in any other case; for example leaving the field
     * with "abc" gives 2 because it is shorter than six characters.
     */
    private void onPasswordChanged() {
        final String passStr = String.valueOf(passwordField.getText());

        passwordValid = isValidPassword(passStr);
        boolean incorrectPassword = passStr.equals(lastIncorrectPassword);

        updateErrorVisibility();
        if (passwordField.hasFocus()) {
            if (incorrectPassword) {
                setDividerState(2);
            } else {
                // Once the text differs from the rejected password the record is dropped, so
                // typing that same password again is not flagged until the server rejects it
                // again.
                lastIncorrectPassword = kDefaultLastIncorrectPassword;
                setDividerState(1);
            }
        } else {
            if (!hasLostFocus) {
                setDividerState(0);
            } else {
                if (passwordValid && !incorrectPassword) {
                    setDividerState(0);
                } else {
                    setDividerState(2);
                }
            }
        }
    }

    /**
     * The submit button is shown only for a valid password that is not the last rejected one; GONE
     * also removes it from the layout.
     */
    private void updateErrorVisibility() {
        final String password = String.valueOf(passwordField.getText());
        boolean incorrectPassword = password.equals(lastIncorrectPassword);

        if (passwordValid && !incorrectPassword) {
            registrationButton.setVisibility(View.VISIBLE);
        } else {
            registrationButton.setVisibility(View.GONE);
        }
    }

    private boolean isValidPassword(String password) {
        // Length is the only rule: "12345" fails and "123456" passes.
        return password.length() >= 6;
    }

    private void setDividerState(int state) {
        applyDividerState(passwordDivider, state);
    }

    /**
     * Swaps the plain and bright forgot-password labels and colours the divider: state 0 uses the
     * default divider colour, 1 orange, 2 the error colour together with the bright label. Any
     * other value changes nothing.
     */
    private void applyDividerState(View divider, int state) {
        switch (state) {
            case 0:
                forgotPasswordText.setVisibility(View.VISIBLE);
                forgotPasswordBrightText.setVisibility(View.INVISIBLE);

                divider.setBackgroundResource(R.color.color_side_menu_stat_panel_divider);
                break;
            case 1:
                forgotPasswordText.setVisibility(View.VISIBLE);
                forgotPasswordBrightText.setVisibility(View.INVISIBLE);
                divider.setBackgroundResource(R.color.color_est_orange);
                break;
            case 2:
                forgotPasswordText.setVisibility(View.INVISIBLE);
                forgotPasswordBrightText.setVisibility(View.VISIBLE);
                divider.setBackgroundResource(R.color.color_registration_divider_error);
                break;

        }
    }

    @Override
    public void onContentHeightChanged(int dh) {
        // When the content height shrinks by dh pixels, dh is taken off the top frame's bottom
        // margin; onContentHeightRestored adds the same amount back, so the two calls must come in
        // pairs or the margin drifts.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topMarginsFrame.getLayoutParams();
        lp.bottomMargin = lp.bottomMargin - dh;
        topMarginsFrame.setLayoutParams(lp);
        System.out.println("QQQ onShowActionMode " + dh);
    }

    @Override
    public void onContentHeightRestored(int dh) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topMarginsFrame.getLayoutParams();
        lp.bottomMargin = lp.bottomMargin + dh;
        topMarginsFrame.setLayoutParams(lp);
        System.out.println("QQQ onHideActionMode " + dh);
    }

    @Override
    public BaseFragment newInstance() {
        return new LoginPasswordFragment();
    }

    @Override
    public void unlockOrientation() {
        // Pins the activity to portrait when the base class calls this.
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * send password to login with
     */
    private void submitPassword() {
        hideSearchPanel();
        // The password is captured here so the error callback remembers exactly the text that was
        // sent, even if the field changes while the request is running.
        final String enteredPassword = passwordField.getText().toString();
        ChangePasswordRequest model = new ChangePasswordRequest();
        // The phone takes precedence over the email; when neither is set, only the password goes
        // into the request.
        if (null != personFind.getPhone()) {
            model.setPhone(personFind.getPhone());
        } else if (null != personFind.getEmail()) {
            model.setEmail(personFind.getEmail());
        }
        model.setPassword(enteredPassword);

        // Clear saved data
        final SharedPreferences regSharedPreferences = getEstActivity().getSharedPreferences("regScreenSavedData", Context.MODE_PRIVATE);
        // Every entry in the "regScreenSavedData" preferences file is removed before the login
        // request is sent; commit writes the change synchronously.
        final Editor edit = regSharedPreferences.edit();
        edit.clear().commit();

        ESTApp.instance.authClient.login(model, new CountriesOrganizationsCallback() {

            @Override
            public void onError(APIError error) {
                lastIncorrectPassword = enteredPassword; // save password which already was checked
                // With the rejected text remembered, the divider turns to the error state and the
                // submit button hides until the text is changed.
                setDividerState(2);
                updateErrorVisibility();
                showApiError(error);
            }

            @Override
            public void onFailure(APIError error) {
                // After showing the error, a failure carries on just like onStart, ending on the
                // cabinet screen.
                hideSearchPanel();
                showApiError(error);
                resetNavigation();
                ESTApp.instance.saveLastUserProfileId();
                getEstActivity().showCabinet(TransitionType.Standard);
            }

            @Override
            public void onStart() {
                // Each path onward hides the panel, resets navigation and saves the last profile
                // id before leaving this screen.
                hideSearchPanel();
                resetNavigation();
                ESTApp.instance.saveLastUserProfileId();
                getEstActivity().showCabinet(TransitionType.Standard);
            }

            @Override
            public void onCountriesLoaded(ArrayList<Country> countries) {
                hideSearchPanel();
                resetNavigation();
                ESTApp.instance.saveLastUserProfileId();
                // Loaded countries lead to the country list, opened with 0 as its second argument,
                // instead of the cabinet.
                getEstActivity().showCountryList(countries, 0, TransitionType.Standard);
            }

            @Override
            public void onFinish() {
                hideSearchPanel();
                resetNavigation();
                ESTApp.instance.saveLastUserProfileId();
                getEstActivity().showCabinet(TransitionType.Standard);
            }

            @Override
            public void onOrganizationsLoaded(ArrayList<Organization> organizations) {
                hideSearchPanel();
                resetNavigation();
                ESTApp.instance.saveLastUserProfileId();
                // A single organization is selected automatically; with none or several nothing is
                // selected, and the cabinet is shown in every case.
                if (organizations.size() == 1) {
                    selectOrganization(organizations.get(0));
                }
                getEstActivity().showCabinet(TransitionType.Standard);
            }
        });
    }

    @Override
    public void navigateBack() {
        hideSearchPanel();
        // Goes back to email login, passing on the settings flag read from the arguments.
        getEstActivity().showEmailLoginFromSettings(wentFromSettings, TransitionType.Back);
    }

    @Override
    public boolean isSideMenuEnabled() {
        // The side menu stays off on this screen, while the top bar is shown.
        return false;
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    /**
     * Shows every character as U+25CF whatever was typed, by wrapping the source text instead of
     * copying it.
     */
    public class MaskTransformation extends PasswordTransformationMethod {

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new MaskedCharSequence(source);
        }

        /**
         * A live view over the source: its length follows the source text, and each position reads
         * as the same dot.
         */
        private class MaskedCharSequence implements CharSequence {

            private CharSequence source;

            public MaskedCharSequence(CharSequence source) {
                this.source = source;
            }

            @Override
            public int length() {
                return source.length();
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                // Returns a masked subsequence, like charAt.
                return new MaskedCharSequence(source.subSequence(start, end));
            }

            @Override
            public char charAt(int index) {
                // The index is ignored and not checked against the length; every position returns
                // the same dot.
                return '\u25CF';
            }
        }
    }
}
