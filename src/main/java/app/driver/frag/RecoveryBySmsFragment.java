/*
 * Starts password recovery by SMS for one of two kinds of account data passed in the arguments: a
 * PersonFind or a UserProfile. onCreateView reads the arguments and then builds the views. The
 * button handler reads the fields at click time and asks the auth client to send a recovery SMS
 * for that account's login. From onStart it moves to the SMS code screen, carrying the same
 * object. onError stays on this screen with a message, and onFailure leads back through
 * navigateBack. When both objects are present, PersonFind takes precedence in both the click
 * handler and navigateBack.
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
import android.widget.Toast;

import est.auth.Inner.model.APIError;
import est.auth.Inner.model.UserProfile;
import est.auth.Responses.PersonFind;
import est.auth.callbacks.CancelCallback;
import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

public class RecoveryBySmsFragment extends BaseFragment {
    FrameLayout actionButton;
    TextView actionButtonText;

    /**
     * Set only by readArguments from the "personFind" key. When it is not null it wins over
     * userProfile in both the click handler and navigateBack.
     */
    private PersonFind personFind = null;
    private UserProfile userProfile = null;

    /**
     * Fills both fields from the Bundle keys "userProfile" and "personFind". With no arguments
     * both stay null, so a button press only shows a Toast and sends no request.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            userProfile = args.getParcelable("userProfile");
            personFind = args.getParcelable("personFind");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_recovery_by_sms, container, false);

        readArguments();
        setupViews(rootView);

        return rootView;
    }

    private void setupViews(View rootView) {
        TextView mText = (TextView) rootView.findViewById(R.id.mockTextInfo);
        actionButton = (FrameLayout) rootView.findViewById(R.id.mockButton);
        actionButtonText = (TextView) rootView.findViewById(R.id.mockButtonText);

        Typeface lato = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        Typeface latoThin = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProThin);

        mText.setTypeface(latoThin);
        actionButtonText.setTypeface(latoThin);

        // The branch is chosen at click time: PersonFind first, then UserProfile, otherwise a
        // short Toast with no request sent.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (personFind != null) {
                    ESTApp.instance.authClient.sendPasswordRecovery(personFind.getLogin(), true, new CancelCallback() {
                        @Override
                        public void onStart() {
                            // Navigation runs from onStart rather than from a success callback, so
                            // the code screen is shown with the same PersonFind and a null
                            // profile.
                            getEstActivity().showRecoverySmsCode(null, personFind, TransitionType.Next);
                        }

                        @Override
                        public void onError(APIError apiError) {
                            // onError hides the search panel and stays on this screen with a fixed
                            // message about exceeded recovery attempts.
                            hideSearchPanel();
                            showErrorMessage("Превышено количество попыток восстановления пароля");
                        }

                        @Override
                        public void onFailure(APIError error) {
                            // onFailure shows the API error after a fixed prefix and then leaves
                            // through navigateBack. That returns to the screen matching whichever
                            // argument was set.
                            showApiErrorWithText("Не удалось отправить SMS", error);
                            navigateBack();
                        }
                    });
                } else if (userProfile != null) {
                    ESTApp.instance.authClient.sendPasswordRecovery(userProfile.getLogin(), true, new CancelCallback() {
                        @Override
                        public void onStart() {
                            // This is the profile flow's counterpart of the PersonFind branch: the
                            // code screen gets the profile and a null PersonFind.
                            getEstActivity().showRecoverySmsCode(userProfile, null, TransitionType.Next);
                        }

                        @Override
                        public void onError(APIError apiError) {
                            hideSearchPanel();
                            showErrorMessage("Превышено количество попыток восстановления пароля");
                        }

                        @Override
                        public void onFailure(APIError error) {
                            showApiErrorWithText("Не удалось отправить SMS", error);
                            navigateBack();
                        }
                    });
                } else {
                    Toast.makeText(getEstActivity(), "error PersonFind == null", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public BaseFragment newInstance() {
        // Returns a new RecoveryMethodFragment, not this class, and it has no arguments.
        return new RecoveryMethodFragment();
    }

    @Override
    public void unlockOrientation() {
        // Fixes the activity to portrait rather than releasing the orientation.
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void navigateBack() {
        // Runs on every exit path. With neither argument set, only the panel is hidden and no
        // screen is shown.
        hideSearchPanel();

        if (personFind != null) {
            // The login flow goes back to the login/password screen with a Previous transition,
            // while the profile flow returns to the PIN code pager with Back.
            getEstActivity().showLoginPassword(personFind, false, TransitionType.Previous);
        } else if (userProfile != null) {
            getEstActivity().showPinCodePager(userProfile, TransitionType.Back);
        }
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
    public BaseFragment createInstance() {
        return null;
    }
}
