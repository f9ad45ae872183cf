/*
 * Collects a four-digit PIN on an on-screen keypad for a profile passed in the fragment arguments,
 * then gives the profile, sign entry and PIN to the user's credentials and stops the organization
 * controller. Key clicks go through appendDigit and deleteDigit, which keep pin and pinLength in
 * step and redraw the four stars; the fourth digit triggers submitPin. While the check is pending,
 * a Timer moves a highlight across the stars every 200 ms and shows keyboardHide. The outcome
 * arrives in onMessageReceived, which stops the animation and either navigates to backTarget,
 * flashes invalid stars, or clears the PIN after a timeout.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import est.driver.ESTActivity;
import est.driver.ESTApp;
import app.driver.common.CallController;
import app.driver.common.HeaderTextView;
import app.driver.common.TransitionType;
import est.driver.json.DeviceServerRequest;
import est.driver.plus.R;
import est.driver.user.Driver;

import java.util.Timer;
import java.util.TimerTask;

public class PinEntryFragment extends BaseFragment {

    /**
     * Number of digits entered; appendDigit, deleteDigit and clearPin keep it equal to
     * pin.length(), and updatePinStars reads it.
     */
    private int pinLength;
    private String pin;
    DeviceServerRequest profile;
    CallController.CallEntry sign;

    ImageView pinStar1, pinStar2, pinStar3, pinStar4;
    FrameLayout keyboardHide;

    /**
     * 1 from startPinAnimation until stopPinAnimation, else 0; onCreateView reads it to restart
     * the animation on new views.
     */
    int animating = 0;
    /**
     * Index 0 to 3 of the highlighted star during the animation; onCreateView resets it to 0.
     */
    int animStep = 0;
    Timer timer = null;
    /**
     * Bound to the looper of the thread that constructs the fragment; the Timer thread posts
     * through it, so the star images change on that thread.
     */
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // When isMissingState rejects the arguments, the base navigateBack runs and sign and
        // profile are not read.
        if (isMissingState(args)) {
            super.navigateBack();
            return;
        }

        // Both values are stored as serialized arguments under "sign" and "profile" and later go
        // to setActiveProfile unchanged.
        sign = (CallController.CallEntry) args.getSerializable("sign");
        profile = (DeviceServerRequest) args.getSerializable("profile");

        pinLength = 0;
        pin = "";
        animating = 0;

        Log.i("anddr", "onCreate " + savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.f_enter_pin, container, false);

        ((HeaderTextView)v.findViewById(R.id.htvOrgName)).setText(profile.getName());

        pinStar1 = (ImageView)v.findViewById(R.id.ivPinStar1);
        pinStar2 = (ImageView)v.findViewById(R.id.ivPinStar2);
        pinStar3 = (ImageView)v.findViewById(R.id.ivPinStar3);
        pinStar4 = (ImageView)v.findViewById(R.id.ivPinStar4);

        animStep = 0;

        keyboardHide = (FrameLayout)v.findViewById(R.id.flKeyboardHide);

        // A check still pending when the previous view was destroyed restarts here, so the new
        // stars animate and keyboardHide covers the new keypad again.
        if (animating == 1)
            startPinAnimation();

        updatePinStars();

        // Key 12 deletes; below, image 11 is hidden and image 12 gets the delete icon, so keys 11
        // and 12 are not digits.
        v.findViewById(R.id.numpad_num12).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDigit();
            }
        });
        v.findViewById(R.id.numpad_num1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit(1);
            }
        });
        v.findViewById(R.id.numpad_num2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit(2);
            }
        });
        v.findViewById(R.id.numpad_num3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit(3);
            }
        });
        v.findViewById(R.id.numpad_num4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit(4);
            }
        });
        v.findViewById(R.id.numpad_num5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit(5);
            }
        });
        v.findViewById(R.id.numpad_num6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit(6);
            }
        });
        v.findViewById(R.id.numpad_num7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit(7);
            }
        });
        v.findViewById(R.id.numpad_num8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit(8);
            }
        });
        v.findViewById(R.id.numpad_num9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit(9);
            }
        });
        v.findViewById(R.id.numpad_num0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit(0);
            }
        });
        v.findViewById(R.id.numpad_image11).setVisibility(View.INVISIBLE);
        ImageView ivDel = (ImageView) v.findViewById(R.id.numpad_image12);
        ivDel.setBackgroundResource(R.drawable.delete);

        setupTitleBar(v, getString(R.string.actionbar_title_enterpin));

        return v;
    }

    /**
     * Checking both counters makes delete on an empty PIN do nothing; for "37" the result is "3"
     * with one lit star.
     */
    void deleteDigit() {
        if (pinLength > 0 && pin.length() > 0) {
            pinLength--;
            pin = pin.substring(0, pin.length() - 1);
            updatePinStars();
        }
    }

    /**
     * String plus int appends the decimal digit, e.g. "12" + 7 gives "127"; submitPin runs exactly
     * when the count reaches 4.
     */
    void appendDigit(int digit) {
        pin += digit;
        pinLength++;

        updatePinStars();

        if (pinLength == 4) {
            submitPin();
        }
    }

    /**
     * Star k is white once at least k digits are entered; pinLength 2 lights stars 1 and 2 and
     * leaves 3 and 4 black.
     */
    void updatePinStars() {
        pinStar1.setImageResource(pinLength > 0 ? R.drawable.pin_white : R.drawable.pin_black);
        pinStar2.setImageResource(pinLength > 1 ? R.drawable.pin_white : R.drawable.pin_black);
        pinStar3.setImageResource(pinLength > 2 ? R.drawable.pin_white : R.drawable.pin_black);
        pinStar4.setImageResource(pinLength > 3 ? R.drawable.pin_white : R.drawable.pin_black);
    }

    /**
     * Runs on the fourth digit; the animation starts before the credentials change, and
     * user.reset() comes before setActiveProfile, so the new profile, sign and PIN are set on the
     * reset user.
     */
    void submitPin() {
        Driver user = getUser();

        startPinAnimation();

        user.reset();
        user.credentials.setActiveProfile(profile, sign, pin);

        // The reconnection is cleared only when one is active.
        if (user.isReconnectionActive()) user.clearReconnection();

        getEstApp().stopOrganizationController();
    }

    @Override
    public void onMessageReceived(Message message) {
        // what 0 carries the check result in arg1, what 1 a timeout and what 13 a driver-name
        // toast; other codes are ignored.
        switch (message.what) {
            // PIN check result; arg1 == 0 means the PIN was rejected
            case 0: {
                stopPinAnimation();

                // On rejection message.obj is cast to String and shown, so the sender must put the
                // error text there.
                if (message.arg1 == 0) {
                    Toast.makeText(getEstActivity(), (String) message.obj, Toast.LENGTH_LONG).show();
                    showPinInvalid();
                } else {
                    Toast.makeText(getEstActivity(), R.string.enter_connectok, Toast.LENGTH_SHORT).show();

                    ESTActivity app = getEstActivity();
                    com.flurry.android.e.b(getEstActivity(), "LOGIN OK");
                    // backTarget comes from BaseFragment; after the fragment switch the navigator
                    // state is refreshed.
                    app.showFragmentOrBack(backTarget, TransitionType.Back);
                    ESTApp.instance.navigator.refreshState();
                }
                break;
            }

            // Shows the driver name from driverState and leaves the PIN and the animation as they
            // are.
            case 13: {
                Toast.makeText(getEstActivity(), getUser().driverState.getDriverName(), Toast.LENGTH_LONG).show();
                break;
            }

            // connection timed out
            case 1: {
                // A timeout empties the PIN, so the user types all four digits again after the
                // organization controller is refreshed.
                stopPinAnimation();

                Toast.makeText(getEstActivity(), R.string.enter_timeout, Toast.LENGTH_LONG).show();
                clearPin();
                getEstApp().refreshOrganizationController();
                ESTApp.instance.navigator.refreshState();
                break;
            }
        }
    }

    @Override
    public BaseFragment createInstance() {
        // Copies this fragment through BaseFragment's copyInstance, while newInstance supplies a
        // blank one.
        return copyInstance();
    }

    @Override
    public BaseFragment newInstance() {
        return new PinEntryFragment();
    }

    void clearPin() {
        pin = "";
        pinLength = 0;
        updatePinStars();
    }

    /**
     * clearPin draws black stars first, then all four are replaced with invalid icons; 2000 ms
     * later updatePinStars redraws them, all black since pinLength is 0 unless digits were typed
     * meanwhile.
     */
    void showPinInvalid() {
        clearPin();
        getEstApp().setSessionState(5);
        pinStar1.setImageResource(R.drawable.pin_invalid);
        pinStar2.setImageResource(R.drawable.pin_invalid);
        pinStar3.setImageResource(R.drawable.pin_invalid);
        pinStar4.setImageResource(R.drawable.pin_invalid);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updatePinStars();
            }
        }, 2000);
    }

    /**
     * Any previous timer is cancelled first so only one advances animStep; the task runs at once,
     * then every 200 ms, stepping 0, 1, 2, 3, 0.
     */
    void startPinAnimation() {
        animating = 1;

        keyboardHide.setVisibility(View.VISIBLE);

        if (timer != null) timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        animStep++;
                        if (animStep > 3) animStep = 0;
                        updateAnimStars();
                    }
                });
            }
        }, 0, 200);
    }

    /**
     * Hiding keyboardHide reopens the keypad; the stars keep the last animation images until a
     * caller such as clearPin or showPinInvalid redraws them.
     */
    void stopPinAnimation() {
        animating = 0;
        if (timer != null) timer.cancel();
        timer = null;

        keyboardHide.setVisibility(View.GONE);
    }

    /**
     * Exactly one star, at animStep, shows pin_brighter; the other three show pin_white.
     */
    void updateAnimStars()
    {
        pinStar1.setImageResource(animStep == 0 ? R.drawable.pin_brighter : R.drawable.pin_white);
        pinStar2.setImageResource(animStep == 1 ? R.drawable.pin_brighter : R.drawable.pin_white);
        pinStar3.setImageResource(animStep == 2 ? R.drawable.pin_brighter : R.drawable.pin_white);
        pinStar4.setImageResource(animStep == 3 ? R.drawable.pin_brighter : R.drawable.pin_white);
    }

    @Override
    public void onDestroyView() {
        // The animating flag is kept, so onCreateView restarts the timer for the new views.
        if (timer != null) timer.cancel();
        timer = null;
        // Drops runnables the timer already posted, so none updates the stars of the destroyed
        // view.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Back always goes to the server entry screen instead of the base navigation.
     */
    @Override
    public void navigateBack() {
        getEstActivity().showEnterServer(TransitionType.Back);
    }
}
