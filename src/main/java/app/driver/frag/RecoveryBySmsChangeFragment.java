/*
 * Lets a user who came through SMS recovery type a new password, then signs in with it.
 * onCreateView wires the views and listeners and reads the login target and SMS code from the
 * arguments. Every focus or text change goes through updateState, which sets the divider colour
 * and whether the continue button is shown. Pressing continue with a valid password runs
 * verifyCode, whose recovery callback hands the same password to requestPasswordChange, and the
 * login callback then picks the next screen. The found person takes precedence over the stored
 * user profile in every request and in back navigation.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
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
import android.widget.TextView;
import android.widget.ToggleButton;

import est.auth.Inner.model.APIError;
import est.auth.Inner.model.UserProfile;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;
import est.auth.Responses.PersonFind;
import est.auth.requests.ChangePasswordRequest;
import est.auth.requests.RegistrationRequest;
import est.auth.callbacks.CountriesOrganizationsCallback;
import est.auth.callbacks.RetryCallback;
import est.driver.ESTApp;
import est.driver.plus.R;
import est.driver.utils.FontProvider;
import est.gui.controller.ActivityUiController;
import est.gui.events.EventBuilder;
import est.gui.callbacks.GuiCallback;
import est.gui.controls.PreImeEditText;
import app.driver.common.TransitionType;

import java.util.ArrayList;

public class RecoveryBySmsChangeFragment extends BaseFragment implements PreImeEditText.ImeBackListener {

    FrameLayout rootFrame;
    FrameLayout passFrame;
    PreImeEditText passEdit;
    View passDivider;
    FrameLayout continueButton;
    TextView continueButtonText;
    FrameLayout eyeFrame;
    ToggleButton eyeToggle;
    FrameLayout topMarginsFrame;

    /**
     * Recomputed from the text on each updateState. It gates both the continue button's visibility
     * and the click that calls verifyCode.
     */
    boolean passwordValid = false;
    /**
     * Becomes true on the first blur and is never reset, so error colouring is only possible after
     * the user has left the field once.
     */
    boolean focusLost = false;
    // Placeholder that a typed password is not expected to match until a login attempt fails
    private String lastIncorrectPassword = "lastIncorrectPassword" + 278465328989523L;
    /**
     * Filled by readArguments. When both personFind and userProfile are set, personFind is the one
     * used for requests and navigation.
     */
    private PersonFind personFind = null;
    private UserProfile userProfile = null;
    private String verificationCode = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.f_recovery_by_sms_change, container, false);
        passEdit = (PreImeEditText) view.findViewById(R.id.etPass);
        topMarginsFrame = (FrameLayout) view.findViewById(R.id.topMarginsFrame);
        rootFrame = (FrameLayout) view.findViewById(R.id.root);
        passFrame = (FrameLayout) view.findViewById(R.id.framePass);
        continueButtonText = (TextView) view.findViewById(R.id.registrationButtonText);
        continueButton = (FrameLayout) view.findViewById(R.id.registrationButton);
        passDivider = view.findViewById(R.id.dividerPass);
        eyeFrame = (FrameLayout) view.findViewById(R.id.frameEye);
        eyeToggle = (ToggleButton) view.findViewById(R.id.toggleEyePass);


        getEstActivity().getFontProvider().getTypeface(est.driver.utils.FontProvider.FontFace.PFSquareSansProRegular);
        Typeface typefaceLight = getEstActivity().getFontProvider().getTypeface(est.driver.utils.FontProvider.FontFace.PFSquareSansProLight);
        getEstActivity().getFontProvider().getTypeface(est.driver.utils.FontProvider.FontFace.PFSquareSansProItalic);
        getEstActivity().getFontProvider().getTypeface(est.driver.utils.FontProvider.FontFace.Wingdings2);
        Typeface typefaceThin = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProThin);
        passEdit.setTypeface(typefaceLight);
        continueButtonText.setTypeface(typefaceThin);


        // Tapping the field itself or its surrounding frame both focus the edit text and show the
        // keyboard.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                focusAndShowKeyboard(passEdit);
            }
        };
        passFrame.setOnClickListener(clickListener);
        passEdit.setOnClickListener(clickListener);

        passEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Gaining focus registers the field, and losing it only flips focusLost. In both
                // cases updateState then refreshes the divider for the new focus state.
                if (b) {
                    registerView(passEdit);
                } else {
                    if (!focusLost) focusLost = true;
                }
                updateState();
            }
        });

        passEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateState();
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSearchPanel();
                // An invalid password never reaches verifyCode, even though
                // updateContinueVisibility already hides the button in that case.
                if (passwordValid)
                    verifyCode();
            }
        });

        rootFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSearchPanel();
            }
        });

        eyeFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePasswordVisibility();
            }
        });

        // A checked eye means the text is masked, so the field starts masked, matching the
        // branches in togglePasswordVisibility.
        eyeToggle.setChecked(true);
        passEdit.setTransformationMethod(new DotPasswordTransformation());

        // Arguments are read after the listeners are attached. The fields they fill are only used
        // once the user presses continue or goes back.
        readArguments();
        return view;
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            userProfile = args.getParcelable("userProfile");
            personFind = args.getParcelable("personFind");
            verificationCode = args.getString("code");
        }
    }

    @Override
    public void onImeBackPressed(PreImeEditText preImeEditText) {
        // A back press from the keyboard first closes the UI controller if it is showing, and
        // navigates back only when it was already hidden.
        ActivityUiController uiController = ESTApp.instance.uiController;
        if (uiController.isShowing()) uiController.hide();
        else
            navigateBack();
    }

    @Override
    protected GuiCallback createEvent(EventBuilder builder) {
        // Registers the continue button and the root frame with the event builder before the base
        // class builds the callback.
        builder.addView(continueButton);
        builder.addRootView(rootFrame, RecoveryBySmsChangeFragment.this);
        return super.createEvent(builder);
    }

    private void togglePasswordVisibility() {
        // Unchecking shows plain text by removing the transformation, and checking restores the
        // bullet mask.
        if (eyeToggle.isChecked()) {
            eyeToggle.setChecked(false);
            passEdit.setTransformationMethod(null);
        } else {
            eyeToggle.setChecked(true);
            passEdit.setTransformationMethod(new DotPasswordTransformation());
        }
        // Puts the cursor after the last character once the display has changed.
        passEdit.setSelection(passEdit.getText().length());
    }

    private void updateState() {
        String pass = String.valueOf(passEdit.getText());
        passwordValid = isValidPassword(pass);
        boolean isLastIncorrect = pass.equals(lastIncorrectPassword);
        updateContinueVisibility();

        // With focus, text equal to the last rejected password stays red, and any other text
        // clears the rejected marker and shows orange. For example, after the login rejects
        // "secret1" the field is red and continue is hidden. Typing "2" gives "secret12", which
        // resets the marker, turns the divider orange and shows continue. Deleting back to
        // "secret1" then no longer counts as rejected.
        if (passEdit.hasFocus()) {
            if (isLastIncorrect) setDividerState(2);
            else {
                lastIncorrectPassword = "lastIncorrectPassword" + 278465328989523L;
                setDividerState(1);
            }
        } else if (!focusLost) {
            setDividerState(0);
        } else if (passwordValid && !isLastIncorrect) {
            setDividerState(0);
        } else
            setDividerState(2);
    }

    private void updateContinueVisibility() {
        // Compares the text with lastIncorrectPassword directly, so the button can be hidden right
        // after a rejected login without waiting for updateState.
        boolean isLastIncorrect = String.valueOf(passEdit.getText()).equals(lastIncorrectPassword);
        if (passwordValid && !isLastIncorrect) {
            continueButton.setVisibility(View.VISIBLE);
        } else {
            continueButton.setVisibility(View.GONE);
        }
    }

    private boolean isValidPassword(String pass) {
        // Only length counts: six or more characters pass, so "abcdef" is valid and "abcde" is
        // not.
        return pass.length() >= 6;
    }

    private void setDividerState(int state) {
        applyDividerColor(passDivider, state);
    }

    private void applyDividerColor(View view, int i) {
        // State 0 is the neutral divider colour, 1 the orange focus colour and 2 the error colour.
        // Any other value leaves the background unchanged.
        switch (i) {
            case 0:
                view.setBackgroundResource(R.color.color_side_menu_stat_panel_divider);
                break;
            case 1:
                view.setBackgroundResource(R.color.color_est_orange);
                break;
            case 2:
                view.setBackgroundResource(R.color.color_registration_divider_error);
                break;
        }
    }

    private void verifyCode() {
        // If neither personFind nor userProfile was passed, login and person id stay null and are
        // sent that way.
        String identifier = null;
        Long personId = null;
        if (personFind != null) {
            identifier = personFind.getLogin();
            personId = personFind.getId();
        } else if (userProfile != null) {
            identifier = userProfile.getLogin();
            personId = userProfile.getUserId();
        }

        RegistrationRequest request = new RegistrationRequest();
        // The password is captured once here so that the recovery request and the later login use
        // the same text.
        final String password = passEdit.getText().toString();
        request.setLogin(identifier);
        request.setCode(verificationCode);
        request.setPassword(password);
        request.setPersonId(personId);
        // The recovery call's onStart is what starts the login with the new password. On error,
        // the user is sent back to the screen chosen the same way as in navigateBack.
        ESTApp.instance.authClient.recoverPasswordBySms(request, new RetryCallback() {
            @Override
            public void onStart() {
                requestPasswordChange(password);
            }

            @Override
            public void onError(APIError error) {
                hideSearchPanel();
                showApiError(error);
                if (personFind != null) {
                    getEstActivity().showLoginPassword(personFind, false, TransitionType.Previous);
                } else if (userProfile != null) {
                    getEstActivity().showPinCodePager(userProfile, TransitionType.Back);
                }
            }
        });
    }

    private void requestPasswordChange(final String password) {
        hideSearchPanel();
        final ChangePasswordRequest request = new ChangePasswordRequest();
        // Only one identifier is set: the login when present, otherwise the email for a found
        // person or the phone number for a stored profile. With none of them, the request carries
        // just the password.
        if (personFind != null) {
            if (personFind.getLogin() != null)
                request.setLogin(personFind.getLogin());
            else if (personFind.getEmail() != null)
                request.setEmail(personFind.getEmail());
        } else if (userProfile != null) {
            if (userProfile.getLogin() != null)
                request.setLogin(userProfile.getLogin());
            else if (userProfile.getPhoneNumber() != null)
                request.setPhone(userProfile.getPhoneNumber());
        }
        request.setPassword(password);
        ESTApp.instance.authClient.login(request, new CountriesOrganizationsCallback() {
            @Override
            public void onError(APIError error) {
                lastIncorrectPassword = password;
                setDividerState(2);
                updateContinueVisibility();
                showApiError(error);
            }

            @Override
            public void onFailure(APIError error) {
                hideSearchPanel();
                resetNavigation();
                showApiError(error);
                ESTApp.instance.saveLastUserProfileId();
                getEstActivity().showEmailLoginFromSettings(false, TransitionType.Standard);
            }

            @Override
            public void onStart() {
                hideSearchPanel();
                resetNavigation();
                ESTApp.instance.saveLastUserProfileId();
                getEstActivity().showCabinet(TransitionType.Standard);
            }

            @Override
            public void onFinish() {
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
                getEstActivity().showCountryList(countries, 0, TransitionType.Standard);
            }

            @Override
            public void onOrganizationsLoaded(ArrayList<Organization> organizations) {
                hideSearchPanel();
                resetNavigation();
                ESTApp.instance.saveLastUserProfileId();
                // With exactly one organization it is selected automatically. The cabinet opens in
                // every case, including an empty list.
                if (organizations.size() == 1) {
                    selectOrganization(organizations.get(0));
                }
                getEstActivity().showCabinet(TransitionType.Standard);
            }
        });
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public BaseFragment newInstance() {
        return new RecoveryMethodFragment();
    }

    @Override
    public boolean isSideMenuEnabled() {
        return false;
    }

    @Override
    public void unlockOrientation() {
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public void navigateBack() {
        // Uses the same screen choice as the error path of verifyCode. With neither argument set,
        // it only hides the search panel and the fragment stays.
        hideSearchPanel();
        if (personFind != null) {
            getEstActivity().showLoginPassword(personFind, false, TransitionType.Previous);
        } else if (userProfile != null) {
            getEstActivity().showPinCodePager(userProfile, TransitionType.Back);
        }
    }


    // Masks every character of the password with a bullet
    public class DotPasswordTransformation extends PasswordTransformationMethod {
        public CharSequence getTransformation(CharSequence source, View view) {
            return new DotCharSequence(source);
        }

        private class DotCharSequence implements CharSequence {
            private CharSequence text;

            public DotCharSequence(CharSequence text) {
                this.text = text;
            }

            @Override
            public char charAt(int index) {
                // Every index reads as a bullet while the length follows the source, so cursor and
                // selection positions match the real text.
                return '●';
            }

            @Override
            public int length() {
                return text.length();
            }

            /**
             * Like charAt, this returns a masked slice of the original text, so any caller
             * that reads a subsequence sees only bullets.
             */
            public CharSequence subSequence(int start, int end) {
                return new DotCharSequence(text.subSequence(start, end));
            }
        }
    }
}
