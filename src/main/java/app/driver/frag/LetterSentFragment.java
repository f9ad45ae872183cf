/*
 * Confirmation screen shown after a letter is sent. It closes itself after 6 seconds, or at once
 * on a tap anywhere on its root. The arguments carry previousScreen, the number of the screen to
 * go to next, plus the profile or person object that screen needs. navigateAfterLetter maps that
 * number to a screen, and several branches first start a person reload in the auth client with
 * empty callbacks. The pending auto-close is dropped on tap and when the view is destroyed.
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
import android.widget.TextView;

import est.auth.Inner.model.APIError;
import est.auth.Inner.model.UserProfile;
import est.auth.Responses.PersonFind;
import est.auth.callbacks.TaskCallback;
import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

public class LetterSentFragment extends BaseFragment{
    FrameLayout rootLayout;
    TextView titleView;
    TextView tipView;
    private UserProfile userProfile;
    private Handler handler;
    private Runnable finishRunnable;
    private PersonFind personFind;
    /**
     * Stays 0 when the arguments lack the key, which leads navigateAfterLetter to the pin-code
     * screen.
     */
    int previousScreen = 0;


    @Override
    public BaseFragment newInstance() {
        return new LetterSentFragment();
    }

    @Override
    public BaseFragment createInstance() {
        return null;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Основной View экрана
        View view = inflater.inflate(R.layout.f_forgot_pass_lettersend, container, false);
        rootLayout = (FrameLayout) view.findViewById(R.id.loginRoot);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        tipView = (TextView) view.findViewById(R.id.tvTip);

        final Typeface typefaceRegular = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        final Typeface typefaceLight = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        final Typeface typefaceItalic = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProItalic);

        titleView.setTypeface(typefaceRegular);
        tipView.setTypeface(typefaceLight);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key reads as 0 and a missing profile as null.
            previousScreen = arguments.getInt("previousScreen");
            userProfile = arguments.getParcelable("userProfile");
        }

        // Created on the thread that runs onCreateView, so the timed navigation is posted back to
        // that thread.
        handler = new Handler();
        finishRunnable = new Runnable() {
            @Override
            public void run() {
                navigateAfterLetter();
            }
        };
        // Auto-close after 6000 ms, that is 6 seconds.
        handler.postDelayed(finishRunnable, 6000);

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pending callbacks are dropped first, so the timer cannot navigate a second time
                // after the tap.
                handler.removeCallbacksAndMessages(null);
                navigateAfterLetter();
            }
        });

        // personFind is read in a separate pass over the same arguments; only targets 1 and 3 use
        // it.
        loadArguments();

        // For targets 4, 5 and 8 the layout's tip text is replaced with the e-mail confirmation
        // message.
        if (previousScreen == 4 || previousScreen == 5 || previousScreen == 8){
            tipView.setText("Для подтверждения эл.почты отправлено письмо");
        }

        return view;
    }

    private void loadArguments() {
        Bundle arguments = getArguments();
        if (arguments==null) return;
        personFind = arguments.getParcelable("personFind");
    }


    @Override
    public void unlockOrientation() {
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void navigateBack() {
        // Back leads to the same target as the timer, but it leaves the pending timer in place
        // until onDestroyView clears it.
        hideSearchPanel();
        navigateAfterLetter();
    }

    /** The pending auto-close goes with the screen, so it never replaces the screen shown next. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
    }

    private void navigateAfterLetter(){
        // Targets 1 and 3 differ only in showLoginPassword's boolean, 5 and 6 only in the second
        // boolean of showCreditCardsFetch, and 7 and 8 only in the transition. Target 2 and any
        // unknown value do nothing.
        switch (previousScreen){
            case 0:
                getEstActivity().showPinCodePager(userProfile, TransitionType.Back);
                break;
            case 1:
                getEstActivity().showLoginPassword(personFind, false, TransitionType.Back);
                break;
            case 3:
                getEstActivity().showLoginPassword(personFind, true, TransitionType.Back);
                break;
            case 4:
                // The person reload is started but not awaited, and its callbacks are empty, so
                // the next screen opens at once whatever the reload's outcome.
                ESTApp.instance.authClient.loadPerson(new TaskCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(APIError error) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
                getEstActivity().showDriverCards(0, TransitionType.Standard);
                break;
            case 5:
                ESTApp.instance.authClient.loadPerson(new TaskCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(APIError error) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
                getEstActivity().showCreditCardsFetch(TransitionType.Back, false, true);
                break;
            case 6:
                ESTApp.instance.authClient.loadPerson(new TaskCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(APIError error) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
                getEstActivity().showCreditCardsFetch(TransitionType.Back, true, true);
                break;
            case 7:
                ESTApp.instance.authClient.loadPerson(new TaskCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(APIError error) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
                getEstActivity().showCreditCardsThen(TransitionType.Next, true);
                break;
            case 8:
                ESTApp.instance.authClient.loadPerson(new TaskCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(APIError error) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
                getEstActivity().showCreditCardsThen(TransitionType.Previous, true);
                break;
            default:
                break;
        }
    }
}
