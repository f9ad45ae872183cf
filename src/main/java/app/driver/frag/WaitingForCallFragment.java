/*
 * Waits until the driver's phone number is confirmed by an outgoing call. onCreateView reads the
 * number to dial and the number to confirm from the arguments, shows a tip, places the call,
 * schedules a 60-second timeout and starts a timer that polls every 5 seconds. Each poll hands
 * work to runOnUi, reloads the person and asks the auth client whether phoneToConfirm is
 * confirmed. Whichever comes first of confirmation, timeout or back navigation stops both the
 * timer and the handler, then shows the cabinet. onDestroyView also stops them, so no poll or
 * timeout outlives the view.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import est.auth.Inner.model.APIError;
import est.auth.Inner.location.PhoneFormatter;
import est.auth.callbacks.TaskCallback;
import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

import java.util.Timer;
import java.util.TimerTask;

public class WaitingForCallFragment extends BaseFragment {

    FrameLayout loginRoot;
    TextView tipText;

    /**
     * The number that is dialled and shown in the tip text.
     */
    private String confirmationPhone;
    /**
     * The number whose confirmation state each poll checks.
     */
    private String phoneToConfirm;
    /**
     * Created in onCreateView with the no-argument constructor, so the timeout runs on the looper
     * of the thread that built the view.
     */
    private Handler handler;
    private Runnable timeoutRunnable;
    protected CallPollTask pollTask;
    protected Timer callTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_waiting_for_call, container, false);

        loginRoot = (FrameLayout) view.findViewById(R.id.loginRoot);
        tipText = (TextView) view.findViewById(R.id.tvTip);
        getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProItalic);
        final Typeface thin = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProThin);
        tipText.setTypeface(thin);

        Bundle args = getArguments();
        if (args != null) {
            confirmationPhone = args.getString("confirmationPhone");
            phoneToConfirm = args.getString("phoneToConfirm");
        }

        String phone = confirmationPhone;
        if (phone != null) {
            // A 12-character number starting with "+7" keeps its last 10 digits, which are
            // formatted and prefixed with "+7 ". Any other number appears in the tip unchanged.
            if (phone.startsWith("+7") && phone.length() == 12) {
                phone = phone.substring(2);
                phone = "+7 " + PhoneFormatter.formatPhone(phone, 643L);
            }

            tipText.setText("Ожидание звонка на номер " + phone + " для подтверждения номера телефона");
        }

        handler = new Handler();
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                stopTimers();
                closeScreen();
            }
        };
        // After 60000 ms without confirmation, polling and the timeout are cleared and the screen
        // closes.
        handler.postDelayed(timeoutRunnable, 60000);

        dialPhone(confirmationPhone);

        startCallTimer();
        return view;
    }

    /**
     * Cancels any earlier timer first, so repeated calls leave a single polling task. The first
     * poll runs 5000 ms after scheduling and then every 5000 ms on the Timer's own thread.
     */
    protected void startCallTimer() {
        if (callTimer != null) {
            callTimer.cancel();
        }
        callTimer = new Timer();
        pollTask = new CallPollTask();
        callTimer.schedule(pollTask, 5000l, 5000l);
    }

    /**
     * Cancels the poll timer, purges its cancelled tasks and removes every pending handler
     * callback, including the timeout. Each exit path calls it before closing, so a late poll or
     * timeout cannot close the screen a second time.
     */
    private void stopTimers(){
        callTimer.cancel();
        callTimer.purge();
        handler.removeCallbacksAndMessages(null);
    }

    private void dialPhone(String phoneNumber) {
        String uri = "tel:" + phoneNumber;
        // ACTION_CALL places the call directly instead of opening the dialer, and on Android it
        // needs the CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
        startActivity(intent);
    }

    @Override
    public BaseFragment newInstance() {
        return new WaitingForCallFragment();
    }

    @Override
    public void unlockOrientation() {
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void navigateBack() {
        // Back clears polling and the timeout before leaving, unlike closeScreen alone.
        stopTimers();
        hideSearchPanel();
        closeScreen();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Covers leaving the screen by any route other than the paths above, so the timer thread
        // stops with the view.
        stopTimers();
        super.onDestroyView();
    }

    private void closeScreen(){
        getEstActivity().showCabinet(TransitionType.Back);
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

    /**
     * Runs on the Timer thread and passes all of its work, the person reload and the check
     * included, through runOnUi.
     */
    private class CallPollTask extends TimerTask {

        @Override
        public void run() {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    // isPhoneConfirmed is consulted when the load starts and when it fails, not
                    // from onFinish.
                    ESTApp.instance.authClient.loadPerson(new TaskCallback() {
                        @Override
                        public void onStart() {
                            checkConfirmation();
                        }

                        @Override
                        public void onError(APIError apiError) {
                            checkConfirmation();
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                }
            });
        }

        private void checkConfirmation() {
            // On confirmation the timers stop before the screen closes, so the pending timeout is
            // removed and cannot fire afterwards.
            if (ESTApp.instance.authClient.isPhoneConfirmed(phoneToConfirm)) {
                stopTimers();
                closeScreen();
            }
        }
    }

}
