/*
 * The static newInstance packs the login, password, optional user id and two flags into the
 * arguments. The view reuses the SMS-recovery password layout, where an eye toggle switches
 * between plain and masked text. The registration button builds a LoginRequest from the stored
 * login (as a phone or an e-mail, by isPhone) and the typed password. After the service notifies
 * success it resets navigation, saves the last profile id and opens the cabinet.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ToggleButton;

import est.auth.Inner.api.callback.NotifyCallback;
import est.auth.Inner.model.APIError;
import est.auth.requests.LoginRequest;
import est.driver.ESTApp;
import est.driver.plus.R;
import app.driver.common.TransitionType;

/**
 * Registers a person not found by the login screen: the password chosen here is sent with the
 * e-mail or phone entered there, and the new account is signed in.
 */
public class RegistrationPasswordFragment extends BaseFragment {

    private EditText passEdit;

    /**
     * userId is stored only when it is non-null, so a missing key marks its absence, and getLong
     * would then return 0.
     */
    public static RegistrationPasswordFragment newInstance(String login, String password, Long userId, boolean isPhone, boolean wentFromLoginPassword) {
        RegistrationPasswordFragment fragment = new RegistrationPasswordFragment();
        Bundle args = new Bundle();
        args.putString("login", login);
        args.putString("password", password);
        if (userId != null) {
            args.putLong("userId", userId);
        }
        args.putBoolean("isPhone", isPhone);
        args.putBoolean("wentFromLoginPassword", wentFromLoginPassword);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_recovery_by_sms_change, container, false);
        passEdit = (EditText) view.findViewById(R.id.etPass);
        final ToggleButton eyeToggle = (ToggleButton) view.findViewById(R.id.toggleEyePass);
        // A tap on the surrounding frame, not the toggle itself, flips the toggle. Checked shows
        // plain text (no transformation) and unchecked masks it again.
        view.findViewById(R.id.frameEye).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eyeToggle.setChecked(!eyeToggle.isChecked());
                passEdit.setTransformationMethod(eyeToggle.isChecked() ? null : PasswordTransformationMethod.getInstance());
            }
        });
        view.findViewById(R.id.registrationButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        return view;
    }

    private void register() {
        hideSearchPanel();
        // Reads the arguments set by the static newInstance. isPhone decides whether the login
        // goes into the request's phone or its e-mail.
        Bundle args = getArguments();
        LoginRequest request = new LoginRequest();
        if (args.getBoolean("isPhone")) {
            request.setPhone(args.getString("login"));
        } else {
            request.setEmail(args.getString("login"));
        }
        // The password is read at the moment of the click, and no length or emptiness check
        // happens here.
        request.setPassword(passEdit.getText().toString());
        ESTApp.instance.authClient.register(request, new NotifyCallback() {
            @Override
            public void onNotified() {
                // Runs only after the service has notified success: navigation is reset, the new
                // profile id is saved as the last one, and then the cabinet opens.
                resetNavigation();
                ESTApp.instance.saveLastUserProfileId();
                getEstActivity().showCabinet(TransitionType.Standard);
            }

            @Override
            public void onError(APIError error) {
                showApiError(error);
            }
        });
    }

    @Override
    public void navigateBack() {
        // Back hides the search panel and returns to the e-mail login screen opened from settings,
        // with the flag false.
        hideSearchPanel();
        getEstActivity().showEmailLoginFromSettings(false, TransitionType.Back);
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public BaseFragment newInstance() {
        // Unlike the static overload, this one gives a fragment without arguments.
        return new RegistrationPasswordFragment();
    }

    @Override
    public boolean isSideMenuEnabled() {
        return false;
    }
}
