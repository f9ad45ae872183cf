/*
 * Reads a user profile and a person-find result from the arguments. The SMS button passes both on
 * to the SMS recovery screen. The mail button is hidden when no e-mail is known. Otherwise it asks
 * the auth client to send a confirmation mail and moves to the letter-sent screen when the call
 * reports onStart. Errors and failures are both shown with showApiError.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import est.auth.Inner.model.APIError;
import est.auth.Inner.model.UserProfile;
import est.auth.Responses.PersonFind;
import est.auth.callbacks.CancelCallback;
import est.driver.ESTApp;
import est.driver.plus.R;
import app.driver.common.TransitionType;

/**
 * Choice of the way to recover a password: a code by SMS, or a letter when the person has an
 * e-mail. The password recovery screens come back here (their newInstance), with their arguments.
 */
public class RecoveryMethodFragment extends BaseFragment {

    private UserProfile userProfile;
    private PersonFind personFind;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_recovery_method, container, false);
        Bundle args = getArguments();
        // Without arguments both fields stay null, and the SMS screen then receives nulls.
        if (args != null) {
            userProfile = args.getParcelable("userProfile");
            personFind = args.getParcelable("personFind");
        }

        view.findViewById(R.id.smsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEstActivity().showRecoveryBySms(userProfile, personFind, TransitionType.Next);
            }
        });

        View mailButton = view.findViewById(R.id.mailButton);
        // GONE removes the button from the layout, and a GONE view gets no clicks. The handler
        // below therefore runs only when personFind and its e-mail were present.
        if (personFind == null || personFind.getEmail() == null) {
            mailButton.setVisibility(View.GONE);
        }
        mailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ESTApp.instance.authClient.sendConfirmationMail(personFind.getEmail(), new CancelCallback() {
                    @Override
                    public void onStart() {
                        // The letter-sent screen gets the find result but no profile.
                        getEstActivity().showLetterSent(null, personFind, TransitionType.Next, 1);
                    }

                    @Override
                    public void onError(APIError error) {
                        // Both kinds of error end the same way, in showApiError, and the screen
                        // stays open.
                        showApiError(error);
                    }

                    @Override
                    public void onFailure(APIError error) {
                        showApiError(error);
                    }
                });
            }
        });
        return view;
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public BaseFragment newInstance() {
        // Gives a fresh fragment without arguments, so both fields will be null in it.
        return new RecoveryMethodFragment();
    }

    @Override
    public boolean isSideMenuEnabled() {
        return false;
    }
}
