/*
 * A lock screen for profiles stored on the device: the stored profiles sit in a carousel of round
 * avatars, and tapping a side avatar rotates it to the centre with an animation. The centred
 * profile decides the mode. Either a four-digit PIN is checked against the profile's confirmation
 * code, or a password is sent through authClient.login. Most state lives in fields that listeners
 * and posted runnables share: the five slot fields, pinIndex, pinLock, animating and several
 * keyboard flags. onCreateView wires the views and listeners, onResume measures the avatars and
 * builds the carousel, and the swipe animations are built on the first tap.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import est.auth.Inner.model.APIError;
import est.auth.Inner.model.UserProfile;
import est.auth.PhotoType;
import est.auth.Responses.PhotoResponse;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;
import est.auth.Responses.PersonFind;
import est.auth.callbacks.CancelCallback;
import est.auth.callbacks.CountriesOrganizationsCallback;
import est.auth.requests.ChangePasswordRequest;
import est.driver.ESTApp;
import app.driver.common.Action;
import app.driver.common.TransitionType;
import est.driver.plus.R;
import est.driver.utils.FontProvider;
import est.driver.utils.ImageLoader;
import est.gui.controls.PreImeEditText;
import est.gui.controls.RoundImageButton;
import est.gui.keyboard.KeyboardBinding;
import est.gui.keyboard.KeyboardListener;
import est.gui.keyboard.KeyboardWatcher;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All listeners and posted runnables run on the main thread. The one exception is ClearPinTask's
 * timer callback, which hands its work back through runOnUi.
 */
public class EnterPincodeFragment extends BaseFragment {
    /**
     * Static, so every instance shares it: swipes last this long, and most delayed panel switches
     * wait half of it, 150 ms.
     */
    static private int animDuration = 300;
    /**
     * Static, so the most recent newInstance call decides which action every instance runs when
     * "not me" is tapped.
     */
    static private Action navCallback;
    TextView tvConfirmationCode1;
    TextView tvConfirmationCode2;
    TextView tvConfirmationCode3;
    TextView tvConfirmationCode4;
    View vPinDivider1;
    View vPinDivider2;
    View vPinDivider3;
    View vPinDivider4;
    FrameLayout flRoot;
    FrameLayout flSelectUserFrame;
    RoundImageButton hiddenLeftRounded;
    RoundImageButton leftRounded;
    RoundImageButton centerRounded;
    RoundImageButton rightRounded;
    RoundImageButton hiddenRightRounded;
    FrameLayout frameEye;
    ToggleButton toggleEyePass;
    ToggleButton toggleEyeKeyboard;
    FrameLayout flKey1;
    FrameLayout flKey2;
    FrameLayout flKey3;
    FrameLayout flKey4;
    FrameLayout flKey5;
    FrameLayout flKey6;
    FrameLayout flKey7;
    FrameLayout flKey8;
    FrameLayout flKey9;
    FrameLayout flKey0;
    FrameLayout flKeyEye;
    FrameLayout flKeyDel;
    TextView driverName;
    LinearLayout llConfirmPhoneBlock;
    LinearLayout llPassBlock;
    LinearLayout llNumericKeyboard;
    FrameLayout registrationButton;
    TextView registrationButtonText;
    ImageView ivAsteriskCircle1;
    ImageView ivAsteriskCircle2;
    ImageView ivAsteriskCircle3;
    ImageView ivAsteriskCircle4;
    ImageView ivAsteriskStar1;
    ImageView ivAsteriskStar2;
    ImageView ivAsteriskStar3;
    ImageView ivAsteriskStar4;
    TextView tvKey1;
    TextView tvKey2;
    TextView tvKey3;
    TextView tvKey4;
    TextView tvKey5;
    TextView tvKey6;
    TextView tvKey7;
    TextView tvKey8;
    TextView tvKey9;
    TextView tvKey0;
    ImageView ivEllipsizeShadow;
    FrameLayout topMarginsFrame;
    LinearLayout topPartLayout;
    FrameLayout flPass;
    PreImeEditText etPass;
    View dividerPass;
    FrameLayout frameForgotPass;
    TextView tvForgotPassword;
    TextView tvForgotPasswordBright;
    FrameLayout frameNotMe;
    TextView tvNotMe;
    /**
     * The four swipe animations below, together with the two sets declared further down, are built
     * by createAnimations from the laid-out avatar positions and reused for every later swipe.
     */
    private TranslateAnimation mSwipeLeftAnim;
    private AnimationSet mCenterToRightAnim;
    private TranslateAnimation mSwipeRightHiddenAnim;
    private AnimationSet mCenterToLeftAnim;
    /**
     * Watches the soft keyboard. Its hide event reveals the PIN block when handleCurrentProfile
     * had to wait for the keyboard to close first.
     */
    private KeyboardWatcher mLockoutController;
    private Handler _uiHandler;
    private Runnable loadAnimationTask;
    private Runnable showPinTask;
    private Runnable hidePinTask;
    /**
     * These fields mirror the carousel at offsets -2..2 and are refreshed only by updateSlots. A
     * null field means no profile sits at that position, so its button is hidden.
     */
    private ProfileSlot centerSlot = null;
    private ProfileSlot leftSlot = null;
    private ProfileSlot rightSlot = null;
    private ProfileSlot hiddenLeftSlot = null;
    private ProfileSlot hiddenRightSlot = null;
    private ProfileCarousel profileCarousel;
    /**
     * True when exactly two profiles are stored. The swipe methods then animate the arriving
     * avatar even though its slot field has just become null.
     */
    private boolean onlyTwoProfiles = false;
    private boolean transitionsReady = false;
    /**
     * Set when a swipe starts and cleared one main-loop pass after it ends. While it is true, the
     * side avatars swallow every touch.
     */
    private boolean animating = false;
    /**
     * 1-based number (1..4) of the PIN field that the next keypad digit is written into. Only
     * setActiveDigit changes it.
     */
    private int pinIndex = 1;
    /**
     * True for the second after a wrong PIN. Digit and delete keys are ignored until ClearPinTask
     * empties the fields and clears it.
     */
    private boolean pinLock = false;
    /**
     * Set when the PIN block must wait for the keyboard to close. onKeyboardHidden consumes it;
     * the IME back key and a ready carousel drop it.
     */
    private boolean pendingKeyboardShow = false;
    /**
     * Lets only the very first switch to the password block happen with no delay.
     */
    private boolean firstRun = true;
    private boolean passwordEntered = false;
    /**
     * Becomes true the first time the password field loses focus. Before that, an unfocused field
     * always gets the grey divider.
     */
    private boolean editTouched = false;
    /**
     * Set by requestPasswordFocus so that later switches to the password block also focus the
     * field and open the keyboard.
     */
    private boolean autoFocusPassword = false;
    /**
     * Wall-clock time in ms when handleCurrentProfile asked for the keyboard to hide.
     * onKeyboardHidden subtracts it so the PIN block still appears about half way through the
     * swipe.
     */
    private long animStartTime;
    /**
     * Password text the server last rejected. While the field holds exactly this text,
     * updatePasswordState and updateNotMeVisibility treat the entry as failed.
     */
    private String lastFailedPassword = "lastIncorrectPassword278465328989523";
    /**
     * Ширина и высота аватара
     * Изначальные значения - предварительные, уточняются в onResume
     */
    private int avatarWidth = 100;
    private int avatarHeight = 100;

    /**
     * The profile goes into the arguments, where setupCarousel reads it back under the same key to
     * choose the centred avatar. The callback is stored in the static navCallback, not in the
     * bundle.
     */
    public static EnterPincodeFragment newInstance(UserProfile userProfile, Action navCallback) {
        EnterPincodeFragment fragment = new EnterPincodeFragment();
        Bundle args = new Bundle();
        args.putParcelable("previousUserProfile", userProfile);
        fragment.setArguments(args);
        EnterPincodeFragment.navCallback = navCallback;
        return fragment;
    }

    /**
     * Binds every view and wires the avatar touch handlers, the PIN and password listeners and the
     * keyboard watcher. The carousel itself is built later in onResume, once the avatar size is
     * known.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_enter_pincode, container, false);

        // профиль
        flRoot = (FrameLayout) view.findViewById(R.id.flRoot);
        topPartLayout = (LinearLayout) view.findViewById(R.id.topPartLayout);
        driverName = (TextView) view.findViewById(R.id.tvDriverName);
        llConfirmPhoneBlock = (LinearLayout) view.findViewById(R.id.llConfirmPhoneBlock);
        llPassBlock = (LinearLayout) view.findViewById(R.id.llPassBlock);
        llNumericKeyboard = (LinearLayout) view.findViewById(R.id.llNumericKeyboard);
        registrationButton = (FrameLayout) view.findViewById(R.id.registrationButton);
        registrationButtonText = (TextView) view.findViewById(R.id.registrationButtonText);

        // ПИН-код
        tvConfirmationCode1 = (TextView) view.findViewById(R.id.tvConfirmationCode1);
        tvConfirmationCode2 = (TextView) view.findViewById(R.id.tvConfirmationCode2);
        tvConfirmationCode3 = (TextView) view.findViewById(R.id.tvConfirmationCode3);
        tvConfirmationCode4 = (TextView) view.findViewById(R.id.tvConfirmationCode4);

        // пароль
        flPass = (FrameLayout) view.findViewById(R.id.framePass);
        etPass = (PreImeEditText) view.findViewById(R.id.etPass);
        dividerPass = view.findViewById(R.id.dividerPass);
        topMarginsFrame = (FrameLayout) view.findViewById(R.id.topMarginsFrame);
        frameForgotPass = (FrameLayout) view.findViewById(R.id.frameForgotPass);
        tvForgotPassword = (TextView) view.findViewById(R.id.tvForgotPassword);
        tvForgotPasswordBright = (TextView) view.findViewById(R.id.tvForgotPasswordBright);
        frameNotMe = (FrameLayout) view.findViewById(R.id.frameNotMe);
        tvNotMe = (TextView) view.findViewById(R.id.tvNotMe);
        frameEye = (FrameLayout) view.findViewById(R.id.frameEye);
        toggleEyePass = (ToggleButton) view.findViewById(R.id.toggleEyePass);

        // аватарки
        flSelectUserFrame = (FrameLayout) view.findViewById(R.id.selectUserFrame);
        hiddenLeftRounded = (RoundImageButton) view.findViewById(R.id.ribHiddenLeft);
        leftRounded = (RoundImageButton) view.findViewById(R.id.ribLeft);
        centerRounded = (RoundImageButton) view.findViewById(R.id.ribCenter);
        rightRounded = (RoundImageButton) view.findViewById(R.id.ribRight);
        hiddenRightRounded = (RoundImageButton) view.findViewById(R.id.ribHiddenRight);

        // A tap on the left avatar rotates the carousel so that its profile becomes central. The
        // bounds and start point captured on DOWN decide whether the release still counts as a
        // tap.
        leftRounded.setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;
            private int tapSlop = 60;
            private float _touchX;
            private float _touchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a swipe runs, every event is consumed and ignored, so a second tap cannot
                // change the selection before the running animations finish.
                if (animating) return true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Bounds are in parent coordinates, so MOVE and CANCEL add
                        // v.getLeft()/getTop() to the view-relative event point before testing it.
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        _touchX = event.getX();
                        _touchY = event.getY();
                        leftRounded.setHighlighted(true);
                        leftRounded.setAlpha(1f);
                        break;
                    case MotionEvent.ACTION_UP:
                        float endTouchX = event.getX();
                        float endTouchY = event.getY();

                        leftRounded.setHighlighted(false);
                        leftRounded.setAlpha(0.5f);
                        // Example: DOWN at (10, 10) and UP at (50, 80) is a 70 px vertical move,
                        // beyond the 60 px slop, so no profile is selected.
                        if (isWithinSlop(_touchX, endTouchX, _touchY, endTouchY)) {
                            registrationButton.setVisibility(View.GONE);
                            if (mLockoutController != null) {
                                mLockoutController.setSuspended(true);
                            }
                            // Order matters here. The carousel moves first, then updateSlots
                            // reloads the slot fields and picks PIN or password mode, and only
                            // then does the animation start, already reading the new slot fields.
                            ProfileSlot newSlot = leftSlot;
                            profileCarousel.selectSlot(newSlot);
                            updateSlots();
                            animateSwipeLeft();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging outside the avatar drops its highlight early. UP still applies
                        // its own slop test regardless.
                        if (rect != null && !rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            leftRounded.setHighlighted(false);
                            leftRounded.setAlpha(0.5f);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // Отменим касание
                        if (rect != null && !rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            leftRounded.setHighlighted(false);
                            leftRounded.setAlpha(0.5f);
                        }
                        break;
                }
                return true;
            }

            private boolean isWithinSlop(float _touchX, float endTouchX, float _touchY, float endTouchY) {
                // True when the finger moved at most 60 px on each axis, edges included; a move of
                // exactly 60 px still counts as a tap.
                return !(Math.abs(_touchX - endTouchX) > tapSlop) && !(Math.abs(_touchY - endTouchY) > tapSlop);
            }
        });

        // Mirror of the left handler: a tap on the right avatar selects the right slot and runs
        // the rightward swipe.
        rightRounded.setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;
            private int tapSlop = 60;
            private float _touchX;
            private float _touchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (animating) return true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        _touchX = event.getX();
                        _touchY = event.getY();
                        rightRounded.setHighlighted(true);
                        rightRounded.setAlpha(1f);
                        break;
                    case MotionEvent.ACTION_UP:
                        float endTouchX = event.getX();
                        float endTouchY = event.getY();

                        rightRounded.setHighlighted(false);
                        rightRounded.setAlpha(0.5f);
                        if (isWithinSlop(_touchX, endTouchX, _touchY, endTouchY)) {
                            registrationButton.setVisibility(View.GONE);
                            if (mLockoutController != null) {
                                mLockoutController.setSuspended(true);
                            }
                            ProfileSlot newSlot = rightSlot;
                            profileCarousel.selectSlot(newSlot);
                            updateSlots();
                            animateSwipeRight();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (rect != null && !rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            rightRounded.setHighlighted(false);
                            rightRounded.setAlpha(0.5f);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // Отменим касание
                        if (rect != null && !rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            rightRounded.setHighlighted(false);
                            rightRounded.setAlpha(0.5f);
                        }
                        break;
                }
                return true;
            }

            // Same test as on the left avatar: at most 60 px of movement on each axis.
            private boolean isWithinSlop(float startX, float endX, float startY, float endY) {
                return !(Math.abs(startX - endX) > tapSlop) && !(Math.abs(startY - endY) > tapSlop);
            }
        });

        // Установка шрифтов

        getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        Typeface textLight = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProItalic);
        Typeface textThin = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProThin);

        // Used only by the password watcher, which draws a masked password in this face at a
        // larger size.
        Typeface wingdingsTypeface = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.Wingdings2);

        tvConfirmationCode1.setTypeface(textThin);
        tvConfirmationCode2.setTypeface(textThin);
        tvConfirmationCode3.setTypeface(textThin);
        tvConfirmationCode4.setTypeface(textThin);
        driverName.setTypeface(textLight);
        etPass.setTypeface(textLight);
        tvForgotPassword.setTypeface(textThin);
        tvForgotPasswordBright.setTypeface(textThin);
        tvNotMe.setTypeface(textThin);
        registrationButtonText.setTypeface(textThin);

        ivEllipsizeShadow = (ImageView) view.findViewById(R.id.ivEllipsizeShadow);

        ivAsteriskCircle1 = (ImageView) view.findViewById(R.id.ivAsteriskCircle1);
        ivAsteriskCircle2 = (ImageView) view.findViewById(R.id.ivAsteriskCircle2);
        ivAsteriskCircle3 = (ImageView) view.findViewById(R.id.ivAsteriskCircle3);
        ivAsteriskCircle4 = (ImageView) view.findViewById(R.id.ivAsteriskCircle4);
        ivAsteriskStar1 = (ImageView) view.findViewById(R.id.ivAsteriskStar1);
        ivAsteriskStar2 = (ImageView) view.findViewById(R.id.ivAsteriskStar2);
        ivAsteriskStar3 = (ImageView) view.findViewById(R.id.ivAsteriskStar3);
        ivAsteriskStar4 = (ImageView) view.findViewById(R.id.ivAsteriskStar4);

        vPinDivider1 = view.findViewById(R.id.vDivider1);
        vPinDivider2 = view.findViewById(R.id.vDivider2);
        vPinDivider3 = view.findViewById(R.id.vDivider3);
        vPinDivider4 = view.findViewById(R.id.vDivider4);

        // Цифровая клавиатура

        initKeypad(view);

        // Обработчик анимации сдвига влево
        mSwipeLeftAnimationListener = new Animation.AnimationListener() {
            // Runs when the set on leftRounded ends. The reset is posted 1 ms later, and
            // clearAnimation then removes the fillAfter transforms from all five buttons.
            // animating is cleared last, which re-enables taps.
            @Override
            public void onAnimationEnd(Animation animation) {
                // Обновляем аватары и сбрасываем анимации в следующем цикле
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshAvatars();
                        leftRounded.setHighlighted(false);
                        centerRounded.setHighlighted(true);
                        leftRounded.setAlpha(0.5f);
                        hiddenLeftRounded.clearAnimation();
                        leftRounded.clearAnimation();
                        centerRounded.clearAnimation();
                        rightRounded.clearAnimation();
                        hiddenRightRounded.clearAnimation();
                        animating = false;
                    }
                }, 1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // Fires as the swipe begins. The arriving avatar takes the highlight, and
            // loadAnimationTask is queued for half the duration so that the name and password
            // change mid-swipe.
            @Override
            public void onAnimationStart(Animation animation) {
                leftRounded.setHighlighted(true);
                centerRounded.setHighlighted(false);
                leftRounded.setAlpha(1f);
                scheduleLoadProfile();
            }
        };

        // Обработчик анимации сдвига вправо
        mSwipeRightAnimationListener = new Animation.AnimationListener() {
            // Same reset as the leftward listener, for the set started on rightRounded.
            @Override
            public void onAnimationEnd(Animation animation) {
                // Обновляем аватары и сбрасываем анимации в следующем цикле
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshAvatars();
                        rightRounded.setHighlighted(false);
                        centerRounded.setHighlighted(true);
                        rightRounded.setAlpha(0.5f);
                        hiddenLeftRounded.clearAnimation();
                        leftRounded.clearAnimation();
                        centerRounded.clearAnimation();
                        rightRounded.clearAnimation();
                        hiddenRightRounded.clearAnimation();
                        animating = false;
                    }
                }, 1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // Highlights the arriving right avatar and queues the mid-swipe name and password
            // update.
            @Override
            public void onAnimationStart(Animation animation) {
                rightRounded.setHighlighted(true);
                centerRounded.setHighlighted(false);
                rightRounded.setAlpha(1f);
                scheduleLoadProfile();
            }
        };

        // Обработчики ввода ПИН-кода
        tvConfirmationCode1.addTextChangedListener(new TextWatcher() {

            // Empty text, as after delete or ClearPinTask, brings back the hollow circle. A digit
            // is hidden behind a star when the keyboard eye is checked and shown as-is otherwise;
            // then field 2 becomes active and verifyPin checks whether all four fields are filled.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    tvConfirmationCode1.setGravity(Gravity.LEFT);
                    ivAsteriskCircle1.setVisibility(View.VISIBLE);
                    ivAsteriskStar1.setVisibility(View.INVISIBLE);
                } else {
                    if (toggleEyeKeyboard.isChecked()) {
                        ivAsteriskCircle1.setVisibility(View.INVISIBLE);
                        ivAsteriskStar1.setVisibility(View.VISIBLE);
                        tvConfirmationCode1.setVisibility(View.INVISIBLE);
                    } else {
                        ivAsteriskCircle1.setVisibility(View.INVISIBLE);
                        ivAsteriskStar1.setVisibility(View.INVISIBLE);
                        tvConfirmationCode1.setVisibility(View.VISIBLE);
                    }
                    tvConfirmationCode1.setGravity(Gravity.CENTER_HORIZONTAL);
                    // pinIndex advances here, not in enterDigit, so the next keypad press lands in
                    // field 2.
                    setActiveDigit(2);
                    verifyPin();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Same as field 1, but a digit here makes field 3 active.
        tvConfirmationCode2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    tvConfirmationCode2.setGravity(Gravity.LEFT);
                    ivAsteriskCircle2.setVisibility(View.VISIBLE);
                    ivAsteriskStar2.setVisibility(View.INVISIBLE);
                } else {
                    if (toggleEyeKeyboard.isChecked()) {
                        ivAsteriskCircle2.setVisibility(View.INVISIBLE);
                        ivAsteriskStar2.setVisibility(View.VISIBLE);
                        tvConfirmationCode2.setVisibility(View.INVISIBLE);
                    } else {
                        ivAsteriskCircle2.setVisibility(View.INVISIBLE);
                        ivAsteriskStar2.setVisibility(View.INVISIBLE);
                        tvConfirmationCode2.setVisibility(View.VISIBLE);
                    }
                    tvConfirmationCode2.setGravity(Gravity.CENTER_HORIZONTAL);
                    setActiveDigit(3);
                    verifyPin();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Same as field 1, but a digit here makes field 4 active.
        tvConfirmationCode3.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    tvConfirmationCode3.setGravity(Gravity.LEFT);
                    ivAsteriskCircle3.setVisibility(View.VISIBLE);
                    ivAsteriskStar3.setVisibility(View.INVISIBLE);
                } else {
                    if (toggleEyeKeyboard.isChecked()) {
                        ivAsteriskCircle3.setVisibility(View.INVISIBLE);
                        ivAsteriskStar3.setVisibility(View.VISIBLE);
                        tvConfirmationCode3.setVisibility(View.INVISIBLE);
                    } else {
                        ivAsteriskCircle3.setVisibility(View.INVISIBLE);
                        ivAsteriskStar3.setVisibility(View.INVISIBLE);
                        tvConfirmationCode3.setVisibility(View.VISIBLE);
                    }
                    tvConfirmationCode3.setGravity(Gravity.CENTER_HORIZONTAL);
                    setActiveDigit(4);
                    verifyPin();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Field 4 activates no further field. pinIndex stays at 4 and verifyPin decides the
        // outcome.
        tvConfirmationCode4.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    tvConfirmationCode4.setGravity(Gravity.LEFT);
                    ivAsteriskCircle4.setVisibility(View.VISIBLE);
                    ivAsteriskStar4.setVisibility(View.INVISIBLE);
                } else {
                    if (toggleEyeKeyboard.isChecked()) {
                        ivAsteriskCircle4.setVisibility(View.INVISIBLE);
                        ivAsteriskStar4.setVisibility(View.VISIBLE);
                        tvConfirmationCode4.setVisibility(View.INVISIBLE);
                    } else {
                        ivAsteriskCircle4.setVisibility(View.INVISIBLE);
                        ivAsteriskStar4.setVisibility(View.INVISIBLE);
                        tvConfirmationCode4.setVisibility(View.VISIBLE);
                    }
                    tvConfirmationCode4.setGravity(Gravity.CENTER_HORIZONTAL);
                    verifyPin();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Дополнительно

        setActiveDigit(1);
        toggleEyePass.setChecked(true); // скрываем пароль
        // Side avatars start at half opacity. The touch and animation handlers raise only the
        // tapped or arriving one to full opacity.
        hiddenLeftRounded.setAlpha(0.5f);
        leftRounded.setAlpha(0.5f);
        rightRounded.setAlpha(0.5f);
        hiddenRightRounded.setAlpha(0.5f);

        // Планировщики операций пользовательского интерфейса
        _uiHandler = new Handler();

        // Posted half way through a swipe: shows the new centre profile's name and empties the
        // password field, which also restores masking.
        loadAnimationTask = new Runnable() {
            @Override
            public void run() {
                showProfileName(centerSlot.getProfile());
                clearPassword();
            }
        };

        // Switches to the PIN keypad and hides the password block. A revealed password is masked
        // again so the next password entry starts hidden.
        showPinTask = new Runnable() {
            @Override
            public void run() {
                llConfirmPhoneBlock.setVisibility(View.VISIBLE);
                llNumericKeyboard.setVisibility(View.VISIBLE);
                llPassBlock.setVisibility(View.GONE);
                if (!toggleEyePass.isChecked()) {
                    togglePasswordVisibility();
                }
            }
        };

        // Switches to the password block with masking restored, and resets the divider to grey
        // with the plain "forgot password" label.
        hidePinTask = new Runnable() {
            @Override
            public void run() {
                llConfirmPhoneBlock.setVisibility(View.GONE);
                llNumericKeyboard.setVisibility(View.GONE);
                if (!toggleEyePass.isChecked()) {
                    togglePasswordVisibility();
                }
                llPassBlock.setVisibility(View.VISIBLE);
                setPassDividerState(passDividerState_DEFAULT);
            }
        };

        // The watcher also gets registrationButton and the app's uiController. Only the hide event
        // has behaviour; the other keyboard events are ignored.
        mLockoutController = new KeyboardWatcher(new KeyboardListener() {
            @Override
            public void onKeyboardShowing() {

            }

            @Override
            public void onKeyboardShown() {

            }

            @Override
            public void onKeyboardHidden() {
                // Example: hide requested at t=1000 and reported at t=1040 gives delay = 150 - 40
                // = 110 ms. If it is reported 200 ms later, the negative delay is clamped to 0.
                // Without a pending request, hideKeyboard is called instead.
                if (pendingKeyboardShow) {
                    pendingKeyboardShow = false;
                    long delay = animDuration / 2 - (new Date().getTime() - animStartTime);
                    if (delay < 0) delay = 0;
                    _uiHandler.postDelayed(showPinTask, delay);
                } else hideKeyboard();
            }

            @Override
            public void onKeyboardHeightChanged(int i) {

            }

            @Override
            public void onKeyboardHeightRestored(int i) {

            }
        }, registrationButton, ESTApp.instance.uiController);
        // Registers a binding of the same watcher and button with uiController.
        ESTApp.instance.uiController.addBinding(new KeyboardBinding(mLockoutController, registrationButton));

        // Обработчики для поля ввода пароля

        View.OnClickListener showPasswordKeyboard = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusAndShowKeyboard(etPass);
            }
        };

        // Tapping anywhere on the password frame, or on the field itself, focuses the field and
        // opens the keyboard.
        flPass.setOnClickListener(showPasswordKeyboard);
        etPass.setOnClickListener(showPasswordKeyboard);

        // обработчик фокуса
        etPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus registers the field with registerView. Losing focus only records
                // that the user has been in the field. The divider is recomputed in both cases.
                if (hasFocus) {
                    registerView(etPass);
                } else if (!editTouched) {
                    editTouched = true;
                }
                updatePasswordState();
            }
        });

        // обработчик нажатия кнопки BACK
        etPass.setOnImeBackListener(new PreImeEditText.ImeBackListener() {
            @Override
            public void onImeBackPressed(PreImeEditText preImeEditText) {
                // With the flag dropped, the following onKeyboardHidden calls hideKeyboard instead
                // of revealing the PIN block.
                pendingKeyboardShow = false;
            }
        });

        etPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search, Done or a hardware Enter press only closes the panel and consumes the
                // action. Logging in still needs the login button.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    hideSearchPanel();
                    return true;
                }
                return false;
            }
        });

        // обработчик изменения текста
        etPass.addTextChangedListener(new TextWatcher() {
            // Captured once, when the watcher is created, so it can be restored after masked mode
            // sets the bottom padding to zero.
            int bottomPadding = etPass.getPaddingBottom();

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Three looks. Empty text shows the placeholder at 18 sp in the light face. Masked
                // text is drawn at 24 sp in the Wingdings 2 face with no bottom padding. Revealed
                // text uses 25 sp in the light face.
                if (s.length() == 0) {
                    // Плейсхолдер "Пароль".
                    // Текст не введен.
                    etPass.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    etPass.setTypeface(textLight);
                    etPass.setPadding(etPass.getPaddingLeft(), etPass.getPaddingTop(), etPass.getPaddingRight(), bottomPadding);
                } else {
                    if (toggleEyePass.isChecked()) {
                        // Пароль, отображаемый символами "точки"
                        etPass.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                        etPass.setTypeface(wingdingsTypeface);
                        etPass.setPadding(etPass.getPaddingLeft(), etPass.getPaddingTop(), etPass.getPaddingRight(), 0);
                    } else {
                        // Текст пароля
                        etPass.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
                        etPass.setTypeface(textLight);
                        etPass.setPadding(etPass.getPaddingLeft(), etPass.getPaddingTop(), etPass.getPaddingRight(), bottomPadding);
                    }
                }
                updatePasswordState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // По умолчанию пароль отображается кружочками
        etPass.setTransformationMethod(new PasswordDotTransformation());

        // обработчик нажатия на "Это не я"
        frameNotMe.setOnClickListener(new View.OnClickListener() {
            // Closes the panel, then runs the static navCallback if newInstance was given one.
            @Override
            public void onClick(View view) {
                hideSearchPanel();
                notifyCallback();
            }
        });

        // обработчик нажатия на кнопку "Вход"
        registrationButton.setOnClickListener(new View.OnClickListener() {
            // Closes the panel and sends the typed password. The button is visible only while
            // updateNotMeVisibility allows it.
            @Override
            public void onClick(View v) {
                hideSearchPanel();
                submitPassword();
            }
        });

        // обработчик нажатия на "Забыли пароль?"
        frameForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSearchPanel();
                // Does nothing without a centred profile. A profile with a login opens SMS
                // recovery. Otherwise, a profile with a phone number gets a recovery request. A
                // profile with neither does nothing.
                if (centerSlot == null || centerSlot.getProfile() == null) return;
                if (centerSlot.getProfile().getLogin() != null) {
                    getEstActivity().showRecoveryBySms(centerSlot.getProfile(), (PersonFind) null, TransitionType.Next);
                } else if (centerSlot.getProfile().getPhoneNumber() != null) {
                    // onStart already moves to the "letter sent" screen. onError closes the panel
                    // and shows the API error; onFailure shows a fixed message together with the
                    // error.
                    ESTApp.instance.authClient.sendPasswordRecovery(centerSlot.getProfile().getPhoneNumber(), true, new CancelCallback() {
                        @Override
                        public void onStart() {
                            hideSearchPanel();
                            getEstActivity().showLetterSent(centerSlot.getProfile(), null, TransitionType.Next, 1);
                        }

                        @Override
                        public void onError(APIError error) {
                            hideSearchPanel();
                            showApiError(error);
                        }

                        @Override
                        public void onFailure(APIError error) {
                            showApiErrorWithText("Не удалось восстановить пароль", error);
                        }
                    });
                }
            }
        });

        // обработчик нажатий в пустой области
        flRoot.setOnClickListener(new View.OnClickListener() {
            // A tap on empty space only closes the panel.
            @Override
            public void onClick(View v) {
                hideSearchPanel();
            }
        });

        // обработчик нажатия на "глаз" пароля
        frameEye.setOnClickListener(new View.OnClickListener() {
            // The eye frame toggles between masked and revealed password.
            @Override
            public void onClick(View view) {
                togglePasswordVisibility();
            }
        });


        return view;
    }

    /**
     * Setting empty text fires the password watcher, and through it updatePasswordState. Masking
     * is then forced on if the password was revealed.
     */
    private void clearPassword() {
        etPass.setText("");
        if (!toggleEyePass.isChecked()) {
            togglePasswordVisibility();
        }
    }

    /**
     * Sends the centred profile's user id and the field's text to authClient.login. Every callback
     * except onError leaves this screen.
     */
    private void submitPassword() {
        ChangePasswordRequest request = new ChangePasswordRequest();
        request.setUserId(Long.valueOf(centerSlot.getProfile().getUserId()));
        final String pwd = String.valueOf(etPass.getText());
        request.setPassword(pwd);
        ESTApp.instance.authClient.login(request, new CountriesOrganizationsCallback() {
            @Override
            public void onCountriesLoaded(ArrayList<Country> result) {
                hideSearchPanel();
                resetNavigation();
                getEstActivity().showCountrySelectFlow(result, 1, 1, TransitionType.Standard);
            }

            // A single organisation is selected automatically before the country list screen
            // opens. With several, the list opens and none is chosen.
            @Override
            public void onOrganizationsLoaded(ArrayList<Organization> result) {
                hideSearchPanel();
                resetNavigation();
                if (result.size() == 1) {
                    selectOrganization(result.get(0));
                }
                getEstActivity().showCountryListScreen(1, TransitionType.Standard);
            }

            // Remembering the rejected text keeps the red divider and bright "forgot password"
            // label until the text is edited. The login button is also swapped back to "not me".
            @Override
            public void onError(APIError error) {
                lastFailedPassword = pwd;
                resetNavigation();
                setPassDividerState(passDividerState_ERROR);
                updateNotMeVisibility();
                showApiError(error);
            }

            // After showing the error, the flow leaves for the e-mail login screen.
            @Override
            public void onFailure(APIError error) {
                hideSearchPanel();
                resetNavigation();
                showApiError(error);
                getEstActivity().showEmailLoginFromSettings(false, TransitionType.Standard);
            }

            // onStart and onFinish both open the country list screen.
            @Override
            public void onStart() {
                hideSearchPanel();
                resetNavigation();
                getEstActivity().showCountryListScreen(1, TransitionType.Standard);
            }

            @Override
            public void onFinish() {
                hideSearchPanel();
                resetNavigation();
                getEstActivity().showCountryListScreen(1, TransitionType.Standard);
            }
        });
    }

    /**
     * toggleEyePass checked means masked. Unchecking removes the transformation so plain text
     * shows; checking installs a new PasswordDotTransformation.
     */
    private void togglePasswordVisibility() {
        if (toggleEyePass.isChecked()) {
            toggleEyePass.setChecked(false);
            etPass.setTransformationMethod(null);
        } else {
            toggleEyePass.setChecked(true);
            etPass.setTransformationMethod(new PasswordDotTransformation());
        }
        // Puts the cursor back after the last character once the field uses its new
        // transformation.
        etPass.setSelection(etPass.getText().length());
    }

    /**
     * Chooses the divider colour from focus, length and the last rejected password. It also
     * recomputes passwordEntered, which updateNotMeVisibility reads.
     */
    private void updatePasswordState() {
        String currentText = String.valueOf(etPass.getText());
        passwordEntered = isLongEnough(currentText);
        boolean loginFailed = currentText.equals(lastFailedPassword);
        updateNotMeVisibility();
        if (etPass.hasFocus()) { // поле в фокусе
            if (loginFailed) { // если пароль - неправильный
                setPassDividerState(passDividerState_ERROR);
            } else { // пароль отличается от отклонённого - оранжевая полоса
                // Once the text differs from the rejected one, the stored value is replaced.
                // Returning to that text later therefore no longer shows red.
                lastFailedPassword = "lastIncorrectPassword278465328989523";
                setPassDividerState(passDividerState_ACTIVE);
            }
        } else if (!editTouched) { // при запуске экрана - серая полоса
            setPassDividerState(passDividerState_DEFAULT);
        } else if (passwordEntered && !loginFailed) { // когда фокус ввода потерян - и пароль введён
            setPassDividerState(passDividerState_DEFAULT);
        } else { // пароль слишком короткий или уже отклонён - красная полоса
            setPassDividerState(passDividerState_ERROR);
        }
    }

    /**
     * Exactly one of "not me" and the login button is visible. The button needs passwordEntered,
     * as last computed by updatePasswordState, and text that differs from the rejected password.
     */
    private void updateNotMeVisibility() {
        String currentText = String.valueOf(etPass.getText());
        boolean loginFailed = currentText.equals(lastFailedPassword);
        if (passwordEntered && !loginFailed) {
            frameNotMe.setVisibility(View.GONE);
            registrationButton.setVisibility(View.VISIBLE);
        } else {
            frameNotMe.setVisibility(View.VISIBLE);
            registrationButton.setVisibility(View.GONE);
        }
    }

    /**
     * The password counts as entered from six characters: "abcde" does not, "abcdef" does.
     */
    private boolean isLongEnough(String s) {
        return s.length() >= 6;
    }

    // Состояние полосы под полем ввода пароля

    private final int passDividerState_DEFAULT = 0;
    /**
     * Final fields with constant initializers are compile-time constants, so the three states can
     * serve as switch labels in setDividerState.
     */
    private final int passDividerState_ACTIVE = 1;
    private final int passDividerState_ERROR = 2;

    private void setPassDividerState(int state) {
        setDividerState(dividerPass, state);
    }

    /**
     * Besides colouring the given divider, the error state swaps the plain "forgot password" label
     * for the bright one. Any other value changes nothing.
     */
    private void setDividerState(View divider, int state) {
        switch (state) {
            case passDividerState_DEFAULT:
                tvForgotPassword.setVisibility(View.VISIBLE);
                tvForgotPasswordBright.setVisibility(View.INVISIBLE);
                divider.setBackgroundResource(R.color.color_side_menu_stat_panel_divider);
                break;
            case passDividerState_ACTIVE:
                tvForgotPassword.setVisibility(View.VISIBLE);
                tvForgotPasswordBright.setVisibility(View.INVISIBLE);
                divider.setBackgroundResource(R.color.color_est_orange);
                break;
            case passDividerState_ERROR:
                tvForgotPassword.setVisibility(View.INVISIBLE);
                tvForgotPasswordBright.setVisibility(View.VISIBLE);
                divider.setBackgroundResource(R.color.color_registration_divider_error);
                break;
        }
    }

    /**
     * The full name is shown upper-cased. An empty name falls back to the phone number in lower
     * case, then to the login. A null profile shows empty text.
     */
    private void showProfileName(UserProfile p) {
        String name = "";
        if (p != null) {
            name = p.getFullName().toUpperCase();
            if (name.equals("")) {
                if (p.getPhoneNumber() != null) {
                    name = p.getPhoneNumber().toLowerCase();
                } else if (p.getLogin() != null) {
                    name = p.getLogin();
                }
            }
        }

        setNameText(name);
    }

    /**
     * The shadow image is shown when the name does not fit the label's width and hidden otherwise.
     */
    private void setNameText(String name) {
        if (isTextTooWide(driverName, name)) {
            ivEllipsizeShadow.setVisibility(View.VISIBLE);
        } else {
            ivEllipsizeShadow.setVisibility(View.INVISIBLE);
        }
        driverName.setText(name);
    }

    /**
     * Measures with the label's own Paint, so its current typeface and size count. Text exactly as
     * wide as the label already counts as too wide.
     */
    private boolean isTextTooWide(final TextView tv, final String text) {
        Paint textPaint = tv.getPaint();
        float textWidth = textPaint.measureText(text);
        float viewportWidth = tv.getMeasuredWidth();
        return textWidth >= viewportWidth;
    }

    // Размер аватара определяется после разметки центральной кнопки
    @Override
    public void onResume() {
        // Posting to centerRounded defers the work until after layout, when getWidth/getHeight
        // return real sizes. Example: a 120 px button with a 4 px border gives a 112 px avatar.
        super.onResume();
        centerRounded.post(new Runnable() {
            @Override
            public void run() {

                // получаем правильный размер аватара
                avatarWidth = centerRounded.getWidth() - (centerRounded.getBorderThickness() * 2);
                avatarHeight = centerRounded.getHeight() - (centerRounded.getBorderThickness() * 2);

                // The carousel is rebuilt from the stored profiles on every resume. Its ready
                // callback already runs inside setupCarousel.
                setupCarousel();

                // Only the centre slot is acted on: its avatar is loaded from the cache. On
                // failure the placeholder is set only while the fragment is still added, because
                // getResources needs an attached fragment.
                for (final ProfileSlot slot : profileCarousel.slots) {
                    if (slot != centerSlot) continue;
                    UserProfile profile = slot.getProfile();
                    ESTApp.instance.getNotifier().loadAvatarCached(centerRounded, profile.getUserId(), null, new ImageLoader.LoadCallback() {
                        @Override
                        public void onSuccess() {
                            System.out.println("a1");
                        }

                        @Override
                        public void onFailure() {
                            System.out.println("a2");
                            if(isAdded()) {
                                centerRounded.setBackgroundImage(getResources().getDrawable(R.drawable.profile_no_avatar));
                            }
                        }
                    });
                }
            }
        });
        // Makes field 1 active again, but digits already typed are not cleared. The next key
        // overwrites field 1.
        setActiveDigit(1);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Calls cancelAvatarLoads, which clears the notifier's disk cache.
        cancelAvatarLoads();
    }

    /**
     * Queues the name and password reset for 150 ms, half of animDuration, so it lands midway
     * through the swipe.
     */
    private void scheduleLoadProfile() {
        _uiHandler.postDelayed(loadAnimationTask, animDuration / 2);
    }

    // Цифровая клавиатура

    private void initKeypad(View view) {
        // Binds the keypad views and sets the thin face on the digit labels. toggleEyeKeyboard is
        // bound here too, and the PIN watchers read it.
        Typeface textThin = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProThin);
        tvKey1 = (TextView) view.findViewById(R.id.tvKey1);
        tvKey2 = (TextView) view.findViewById(R.id.tvKey2);
        tvKey3 = (TextView) view.findViewById(R.id.tvKey3);
        tvKey4 = (TextView) view.findViewById(R.id.tvKey4);
        tvKey5 = (TextView) view.findViewById(R.id.tvKey5);
        tvKey6 = (TextView) view.findViewById(R.id.tvKey6);
        tvKey7 = (TextView) view.findViewById(R.id.tvKey7);
        tvKey8 = (TextView) view.findViewById(R.id.tvKey8);
        tvKey9 = (TextView) view.findViewById(R.id.tvKey9);
        tvKey0 = (TextView) view.findViewById(R.id.tvKey0);
        tvKey1.setTypeface(textThin);
        tvKey2.setTypeface(textThin);
        tvKey3.setTypeface(textThin);
        tvKey4.setTypeface(textThin);
        tvKey5.setTypeface(textThin);
        tvKey6.setTypeface(textThin);
        tvKey7.setTypeface(textThin);
        tvKey8.setTypeface(textThin);
        tvKey9.setTypeface(textThin);
        tvKey0.setTypeface(textThin);

        flKey1 = (FrameLayout) view.findViewById(R.id.flKey1);
        flKey2 = (FrameLayout) view.findViewById(R.id.flKey2);
        flKey3 = (FrameLayout) view.findViewById(R.id.flKey3);
        flKey4 = (FrameLayout) view.findViewById(R.id.flKey4);
        flKey5 = (FrameLayout) view.findViewById(R.id.flKey5);
        flKey6 = (FrameLayout) view.findViewById(R.id.flKey6);
        flKey7 = (FrameLayout) view.findViewById(R.id.flKey7);
        flKey8 = (FrameLayout) view.findViewById(R.id.flKey8);
        flKey9 = (FrameLayout) view.findViewById(R.id.flKey9);
        flKey0 = (FrameLayout) view.findViewById(R.id.flKey0);
        flKeyEye = (FrameLayout) view.findViewById(R.id.flKeyEye);
        flKeyDel = (FrameLayout) view.findViewById(R.id.flKeyDel);
        toggleEyeKeyboard = (ToggleButton) view.findViewById(R.id.toggleEyeKeyboard);

        // Each digit key writes its value into the field that pinIndex names. That field's watcher
        // then advances pinIndex.
        flKey1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                enterDigit(1);
            }
        });

        flKey2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                enterDigit(2);
            }
        });

        flKey3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                enterDigit(3);
            }
        });

        flKey4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                enterDigit(4);
            }
        });

        flKey5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                enterDigit(5);
            }
        });

        flKey6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                enterDigit(6);
            }
        });

        flKey7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                enterDigit(7);
            }
        });

        flKey8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                enterDigit(8);
            }
        });

        flKey9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                enterDigit(9);
            }
        });

        flKey0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                enterDigit(0);
            }
        });


        // Switches the PIN between digits and stars. It calls cancelPendingLoad, as the digit keys
        // do.
        flKeyEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                toggleKeyboardEye();
                cancelPendingLoad();
            }
        });

        flKeyDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Ignored during the one-second lock after a wrong PIN.
                if (pinLock) return;
                // pinIndex n means fields 1..n-1 hold digits, so delete empties field n-1 and
                // makes it active; at 1 nothing is filled. Field 4 is never the target, because a
                // full PIN is verified as soon as it is typed.
                switch (pinIndex) {
                    case 1:
                        break;
                    case 2:
                        tvConfirmationCode1.setText("");
                        setActiveDigit(1);
                        break;
                    case 3:
                        tvConfirmationCode2.setText("");
                        setActiveDigit(2);
                        break;
                    case 4:
                        tvConfirmationCode3.setText("");
                        setActiveDigit(3);
                        break;
                }
                cancelPendingLoad();
            }
        });

        toggleEyeKeyboard.setChecked(true);
    }

    /**
     * Ignored while pinLock is set. Otherwise overwrites whatever the active field holds; values
     * outside 1..4 in pinIndex write nothing.
     */
    private void enterDigit(int value) {
        if (pinLock) return;
        switch (pinIndex) {
            case 1:
                tvConfirmationCode1.setText("" + value);
                break;
            case 2:
                tvConfirmationCode2.setText("" + value);
                break;
            case 3:
                tvConfirmationCode3.setText("" + value);
                break;
            case 4:
                tvConfirmationCode4.setText("" + value);
                break;
        }
        cancelPendingLoad();
    }

    /**
     * стартуем карусель
     */
    private void setupCarousel() {
        // The profile from the arguments wins. Without one, the first stored profile is centred.
        Bundle args = getArguments();
        // профиль, переданный в качестве параметра
        UserProfile previousProfile = null;
        if (args != null) {
            previousProfile = args.getParcelable("previousUserProfile");
        }
        ArrayList<UserProfile> lastProfiles = ESTApp.instance.authClient.getProfiles();
        UserProfile startProfile = previousProfile;
        if (startProfile == null) {
            if (lastProfiles != null && lastProfiles.size() > 0) {
                startProfile = lastProfiles.get(0);
            }
        }
        // Example: two stored profiles make this true, and slotAt then shows the second profile
        // only on one side.
        onlyTwoProfiles = (lastProfiles.size() == 2);
        profileCarousel = new ProfileCarousel(startProfile, lastProfiles, avatarWidth, avatarHeight, getContext());
        // The constructor has already counted every slot, so setCallback calls onCarouselReady at
        // once. The slots, name and avatars are therefore in place before setupCarousel returns.
        profileCarousel.setCallback(new CarouselCallback() {
            @Override
            public void onCarouselReady() {
                updateSlots();
                // Cleared after updateSlots, so a pending show set during this first evaluation
                // does not reveal the PIN block on the next keyboard hide.
                pendingKeyboardShow = false;
                showProfileName(centerSlot.getProfile());
                refreshAvatars();
            }
        });
    }

    /**
     * Clears the password and centres the matching stored profile; a profile not in the list
     * leaves the carousel unchanged. The name shown always comes from the argument.
     */
    public void updateProfile(UserProfile profile) {
        clearPassword();
        profileCarousel.selectProfile(profile);
        showProfileName(profile);
        updateSlots();
        refreshAvatars();
    }

    /**
     * Reads all five positions from the carousel, then lets handleCurrentProfile choose PIN or
     * password mode for the new centre.
     */
    private void updateSlots() {
        if (profileCarousel != null) {
            hiddenLeftSlot = profileCarousel.slotAt(-2);
            leftSlot = profileCarousel.slotAt(-1);
            centerSlot = profileCarousel.slotAt(0);
            rightSlot = profileCarousel.slotAt(1);
            hiddenRightSlot = profileCarousel.slotAt(2);

            handleCurrentProfile();
        }
    }

    /**
     * The centre avatar is highlighted only when at least one neighbour exists. Buttons for empty
     * positions are hidden.
     */
    private void refreshAvatars() {
        if (centerSlot != null) {
            if (leftSlot != null || rightSlot != null) {
                centerRounded.setHighlighted(true);
            }
            else {
                centerRounded.setHighlighted(false);
            }
            loadAvatar(centerSlot, centerRounded);
        }
        if (leftSlot != null) {
            loadAvatar(leftSlot, leftRounded);
        }
        else {
            leftRounded.setVisibility(View.INVISIBLE);
        }
        if (rightSlot != null) {
            loadAvatar(rightSlot, rightRounded);
        }
        else {
            rightRounded.setVisibility(View.INVISIBLE);
        }
        if (hiddenLeftSlot != null) {
            loadAvatar(hiddenLeftSlot, hiddenLeftRounded);
        }
        else {
            hiddenLeftRounded.setVisibility(View.INVISIBLE);
        }
        if (hiddenRightSlot != null) {
            loadAvatar(hiddenRightSlot, hiddenRightRounded);
        }
        else {
            hiddenRightRounded.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * PIN mode needs valid tokens, a non-empty confirmation code and canRequestCode. If PIN mode
     * is needed while the keyboard is open, the keyboard is hidden first and onKeyboardHidden
     * later shows the PIN block. Password mode is applied only while the keyboard is closed.
     */
    private void handleCurrentProfile() {
        updateNotMeVisibility();
        if (centerSlot != null) {
            boolean needsConfPIN = (centerSlot.getProfile().hasValidTokens()
                    && !centerSlot.getProfile().getConfirmationCode().equals("")
                    && centerSlot.getProfile().canRequestCode());
            if (needsConfPIN) { // требуется ввод ПИН-кода
                if (ESTApp.instance.uiController.isKeyboardVisible()) {
                    pendingKeyboardShow = true;
                    // Start of the wait that onKeyboardHidden measures against the 150 ms
                    // half-swipe.
                    animStartTime = new Date().getTime();
                    hideSearchPanel();
                } else {
                    long delay = animDuration / 2;
                    _uiHandler.postDelayed(showPinTask, delay);
                }
            } else if (!needsConfPIN && !ESTApp.instance.uiController.isKeyboardVisible()) { // требуется вход по паролю
                int delay = animDuration / 2;
                // Only the first password switch happens immediately. Later ones wait half a
                // swipe.
                if (firstRun) {
                    firstRun = false;
                    delay = 0;
                }
                _uiHandler.postDelayed(hidePinTask, delay);
                if (autoFocusPassword) {
                    focusAndShowKeyboard(etPass);
                }
            }
        }
    }

    /**
     * PhotoResponse is read directly from authClient. With no file name the placeholder is set at
     * once. Otherwise the notifier loads the file into the button, and the placeholder is used
     * only if that load fails while the fragment is added.
     */
    private void loadAvatar(final ProfileSlot slot, final RoundImageButton button) {
        if (slot.getProfile() != null) {
            PhotoResponse avatar = ESTApp.instance.getAuthClient().loadPhoto(PhotoType.Avatar,
                    slot.getProfile().getUserId());
            if (slot.getProfile().getLastName().equals("Тестов")) {
                System.out.println("fsdfsdfsf");
            }
            if (avatar.getFileName() == null) {
                button.setBackgroundImage(getResources().getDrawable(R.drawable.profile_no_avatar));
            } else {
                ESTApp.instance.getNotifier().loadAvatarWithPath(button, slot.getProfile().getUserId(),
                        null, avatar.getFileName(), new ImageLoader.LoadCallback() {
                            @Override
                            public void onSuccess() {
                                System.out.println("a1");
                                if(button == centerRounded) {
                                    System.out.println("fsdfs");
                                }
                            }

                            @Override
                            public void onFailure() {
                                System.out.println("a2");
                                if(isAdded()) {
                                    button.setBackgroundImage(getResources().getDrawable(R.drawable.profile_no_avatar));
                                }
                            }
                        });
            }
            // Made visible as soon as a profile exists, even while the image is still loading.
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Needs the final layout, because it reads the buttons' current positions and layout widths.
     */
    private void createAnimations() {
        // создаём анимации
        float prevCircleSize = centerRounded.getLayoutParams().width;
        float nextCircleSize = rightRounded.getLayoutParams().width;

        // Example: a 120 px centre and 80 px sides give shrinkRatio 1.5 and enlargeRatio ≈0.667.
        // shrinkCenterAnim grows an arriving side avatar 1.5× to centre size, and enlargeRightAnim
        // shrinks the departing centre to two thirds while fadeAnim takes it to half opacity.
        float shrinkRatio = prevCircleSize / nextCircleSize;
        float enlargeRatio = nextCircleSize / prevCircleSize;

        ScaleAnimation shrinkCenterAnim = new ScaleAnimation(1f, shrinkRatio, 1f, shrinkRatio);
        ScaleAnimation enlargeRightAnim = new ScaleAnimation(1f, enlargeRatio, 1f, enlargeRatio);
        AlphaAnimation fadeAnim = new AlphaAnimation(1.0f, 0.5f);

        shrinkCenterAnim.setDuration(animDuration);
        enlargeRightAnim.setDuration(animDuration);
        fadeAnim.setDuration(animDuration);

        // Анимации сдвига влево

        float distX = androidx.core.view.ViewCompat.getX(leftRounded) - androidx.core.view.ViewCompat.getX(hiddenLeftRounded);
        float distY = androidx.core.view.ViewCompat.getY(leftRounded) - androidx.core.view.ViewCompat.getY(hiddenLeftRounded);
        mSwipeLeftAnim = new TranslateAnimation(0f, distX, 0f, distY);
        mSwipeLeftAnim.setDuration(animDuration);
        mSwipeLeftAnim.setFillAfter(true);

        distX = androidx.core.view.ViewCompat.getX(centerRounded) - androidx.core.view.ViewCompat.getX(leftRounded);
        distY = androidx.core.view.ViewCompat.getY(centerRounded) - androidx.core.view.ViewCompat.getY(leftRounded);
        // The distance is divided by the ratio that the same set scales by, to compensate for the
        // 1.5× scale applied together with it.
        TranslateAnimation slideLeftToCenter = new TranslateAnimation(0f, distX / shrinkRatio, 0f, distY / shrinkRatio);
        slideLeftToCenter.setDuration(animDuration);

        // Only this set and its rightward twin carry listeners. The swipe's end handling therefore
        // depends on the arriving avatar being animated.
        mSwipeLeftAnimationSet = new AnimationSet(true);
        mSwipeLeftAnimationSet.addAnimation(slideLeftToCenter);
        mSwipeLeftAnimationSet.addAnimation(shrinkCenterAnim);
        mSwipeLeftAnimationSet.setFillAfter(true);
        mSwipeLeftAnimationSet.setAnimationListener(mSwipeLeftAnimationListener);

        distX = androidx.core.view.ViewCompat.getX(rightRounded) - androidx.core.view.ViewCompat.getX(centerRounded);
        distY = androidx.core.view.ViewCompat.getY(rightRounded) - androidx.core.view.ViewCompat.getY(centerRounded);
        TranslateAnimation slideCenterToRight = new TranslateAnimation(0f, distX / enlargeRatio, 0f, distY / enlargeRatio);
        slideCenterToRight.setDuration(animDuration);

        // The departing centre slides toward the right position while shrinking and fading.
        mCenterToRightAnim = new AnimationSet(true);
        mCenterToRightAnim.addAnimation(slideCenterToRight);
        mCenterToRightAnim.addAnimation(enlargeRightAnim);
        mCenterToRightAnim.addAnimation(fadeAnim);
        mCenterToRightAnim.setFillAfter(true);

        // Анимации сдвига вправо

        distX = androidx.core.view.ViewCompat.getX(rightRounded) - androidx.core.view.ViewCompat.getX(hiddenRightRounded);
        distY = androidx.core.view.ViewCompat.getY(rightRounded) - androidx.core.view.ViewCompat.getY(hiddenRightRounded);
        // Distance from the hidden-right to the right position. animateSwipeRight plays it on
        // leftRounded and hiddenRightRounded.
        mSwipeRightHiddenAnim = new TranslateAnimation(0f, distX, 0f, distY);
        mSwipeRightHiddenAnim.setDuration(animDuration);
        mSwipeRightHiddenAnim.setFillAfter(true);

        distX = androidx.core.view.ViewCompat.getX(centerRounded) - androidx.core.view.ViewCompat.getX(rightRounded);
        distY = androidx.core.view.ViewCompat.getY(centerRounded) - androidx.core.view.ViewCompat.getY(rightRounded);
        TranslateAnimation slideRightToCenter = new TranslateAnimation(0f, distX / shrinkRatio, 0f, distY / shrinkRatio);
        slideRightToCenter.setDuration(animDuration);

        mSwipeRightAnimationSet = new AnimationSet(true);
        mSwipeRightAnimationSet.addAnimation(slideRightToCenter);
        mSwipeRightAnimationSet.addAnimation(shrinkCenterAnim);
        mSwipeRightAnimationSet.setFillAfter(true);
        mSwipeRightAnimationSet.setAnimationListener(mSwipeRightAnimationListener);

        distX = androidx.core.view.ViewCompat.getX(leftRounded) - androidx.core.view.ViewCompat.getX(centerRounded);
        distY = androidx.core.view.ViewCompat.getY(leftRounded) - androidx.core.view.ViewCompat.getY(centerRounded);
        TranslateAnimation slideCenterToLeft = new TranslateAnimation(0f, distX / enlargeRatio, 0f, distY / enlargeRatio);
        slideCenterToLeft.setDuration(animDuration);

        mCenterToLeftAnim = new AnimationSet(true);
        mCenterToLeftAnim.addAnimation(slideCenterToLeft);
        // Reuses the same scale and fade instances as mCenterToRightAnim; only the direction of
        // the slide differs.
        mCenterToLeftAnim.addAnimation(enlargeRightAnim);
        mCenterToLeftAnim.addAnimation(fadeAnim);
        mCenterToLeftAnim.setFillAfter(true);
        // Stops later swipes from rebuilding; createInstance clears it so the next swipe measures
        // the new layout.
        transitionsReady = true;
    }

    private AnimationSet mSwipeLeftAnimationSet;
    private AnimationSet mSwipeRightAnimationSet;
    private Animation.AnimationListener mSwipeLeftAnimationListener;
    private Animation.AnimationListener mSwipeRightAnimationListener;

    /**
     * Called after updateSlots, so every guard reads the already rotated slot fields.
     */
    private void animateSwipeLeft() {
        if (!transitionsReady) createAnimations();
        animating = true;
        if (hiddenLeftSlot != null) {
            hiddenLeftRounded.startAnimation(mSwipeLeftAnim);
        }
        // Example with profiles A and B, B on the left: tapping B flips the carousel and leaves
        // leftSlot null. onlyTwoProfiles still animates leftRounded; without it the set's listener
        // would never run and animating would stay true.
        if (leftSlot != null || onlyTwoProfiles) {
            leftRounded.startAnimation(mSwipeLeftAnimationSet);
        }
        if (centerSlot != null) {
            centerRounded.startAnimation(mCenterToRightAnim);
        }
        // With two profiles, rightRounded is left in place instead of sliding out.
        if (rightSlot != null && !onlyTwoProfiles) {
            rightRounded.startAnimation(mSwipeLeftAnim);
        }
    }

    /**
     * Mirror of animateSwipeLeft for a tap on the right avatar.
     */
    private void animateSwipeRight() {
        if (!transitionsReady) createAnimations();
        animating = true;
        if (leftSlot != null && !onlyTwoProfiles) {
            leftRounded.startAnimation(mSwipeRightHiddenAnim);
        }
        if (centerSlot != null) {
            centerRounded.startAnimation(mCenterToLeftAnim);
        }
        // As on the left, two profiles force the arriving avatar's set, whose listener ends the
        // swipe.
        if (rightSlot != null || onlyTwoProfiles) {
            rightRounded.startAnimation(mSwipeRightAnimationSet);
        }
        if (hiddenRightSlot != null) {
            hiddenRightRounded.startAnimation(mSwipeRightHiddenAnim);
        }
    }

    /**
     * Цифры или звездочки
     */
    private void toggleKeyboardEye() {
        // Flips the star/digit mode used by the PIN field watchers.
        if (toggleEyeKeyboard.isChecked()) {
            toggleEyeKeyboard.setChecked(false);
        } else {
            toggleEyeKeyboard.setChecked(true);
        }
        // Giving each field its own text again fires its watcher, so filled fields switch display
        // at once. Filled fields also re-run setActiveDigit and verifyPin.
        tvConfirmationCode1.setText(tvConfirmationCode1.getText());
        tvConfirmationCode2.setText(tvConfirmationCode2.getText());
        tvConfirmationCode3.setText(tvConfirmationCode3.getText());
        tvConfirmationCode4.setText(tvConfirmationCode4.getText());
    }

    /**
     * Does nothing until all four fields are filled. Example: fields holding 1, 2, 3, 4 form
     * "1234", which is compared locally with the centred profile's confirmation code.
     */
    protected void verifyPin() {
        String p1 = tvConfirmationCode1.getText().toString();
        String p2 = tvConfirmationCode2.getText().toString();
        String p3 = tvConfirmationCode3.getText().toString();
        String p4 = tvConfirmationCode4.getText().toString();

        if (p1.length() > 0 && p2.length() > 0 && p3.length() > 0 && p4.length() > 0) {
            String pin = p1 + p2 + p3 + p4;
            // On a match the panel closes, the user id is saved as the last one, and switchProfile
            // runs. Its callbacks choose the next screen; onError stays here and only shows the
            // error.
            if (centerSlot.getProfile().getConfirmationCode().equals(pin)) {

                hideSearchPanel();

                // сохраним id последнего пользователя
                ESTApp.instance.setLastUserProfileId(centerSlot.getProfile().getUserId());

                // Выполним авторизацию пользователя
                ESTApp.instance.authClient.switchProfile(centerSlot.getProfile(), true, new CountriesOrganizationsCallback() {
                    @Override
                    public void onCountriesLoaded(ArrayList<Country> result) {
                        hideSearchPanel();
                        resetNavigation();
                        getEstActivity().showCountrySelectFlow(result, 1, 1, TransitionType.Standard);
                    }

                    @Override
                    public void onOrganizationsLoaded(ArrayList<Organization> result) {
                        hideSearchPanel();
                        resetNavigation();
                        getEstActivity().showOrganizationSelection(result, true, false, TransitionType.Next);
                    }

                    @Override
                    public void onError(APIError error) {
                        showApiError(error);
                    }

                    @Override
                    public void onFailure(APIError error) {
                        hideSearchPanel();
                        resetNavigation();
                        showApiError(error);
                        getEstActivity().showEmailLoginFromSettings(false, TransitionType.Standard);
                    }

                    @Override
                    public void onStart() {
                        hideSearchPanel();
                        resetNavigation();
                        proceedAfterLogin();
                    }

                    @Override
                    public void onFinish() {
                        hideSearchPanel();
                        resetNavigation();
                        proceedAfterLogin();
                    }
                });
            } else {
                // On a mismatch the dividers turn red and input locks for a second. The attempt is
                // recorded on the profile and the profiles are saved.
                showPinError();
                centerSlot.getProfile().registerAttempt();
                ESTApp.instance.authClient.saveProfiles();
                // Re-evaluated because the recorded attempt can change whether the profile still
                // qualifies for PIN entry.
                handleCurrentProfile();
                Toast.makeText(getEstActivity(), "Неверный PIN", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Clears the notifier's disk cache.
     */
    private void cancelAvatarLoads() {
        ESTApp.instance.getNotifier().clearDiskCache();
    }

    /**
     * More than one organisation opens the selection screen. Otherwise the cabinet opens and
     * openDrawerIfAllowed is called with 800.
     */
    private void proceedAfterLogin() {
        ArrayList<Organization> result = ESTApp.instance.authClient.getOrganizations();
        if (result.size() > 1) {
            getEstActivity().showOrganizationSelection(result, true, true, TransitionType.Next);
        } else {
            getEstActivity().showCabinet(TransitionType.Next);
            ESTApp.instance.navigator.openDrawerIfAllowed(800);
        }
    }

    /**
     * All four dividers turn red (type 2). The fields are cleared and unlocked one second later.
     */
    protected void showPinError() {
        setDividerColor(vPinDivider1, 2);
        setDividerColor(vPinDivider2, 2);
        setDividerColor(vPinDivider3, 2);
        setDividerColor(vPinDivider4, 2);

        // A new Timer is created for each error. Its task runs off the main thread, which is why
        // ClearPinTask goes through runOnUi.
        Timer timer = new Timer();
        pinLock = true;
        timer.schedule(new ClearPinTask(), 1000);
    }

    /**
     * Timer task that clears the wrong PIN. The view work must happen on the main thread, hence
     * the runOnUi hop.
     */
    class ClearPinTask extends TimerTask {
        @Override
        public void run() {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    // Each empty text fires its watcher, which puts the hollow circles back before
                    // field 1 is reactivated and the lock lifted.
                    tvConfirmationCode1.setText("");
                    tvConfirmationCode2.setText("");
                    tvConfirmationCode3.setText("");
                    tvConfirmationCode4.setText("");
                    setActiveDigit(1);
                    pinLock = false;
                }
            });
        }
    }

    /**
     * The active field's divider turns orange and the others grey. A value outside 1..4 changes no
     * colours but is still stored in pinIndex.
     */
    public void setActiveDigit(int digit) {
        switch (digit) {
            case 1:
                setDividerColor(vPinDivider1, 1);
                setDividerColor(vPinDivider2, 0);
                setDividerColor(vPinDivider3, 0);
                setDividerColor(vPinDivider4, 0);
                break;
            case 2:
                setDividerColor(vPinDivider1, 0);
                setDividerColor(vPinDivider2, 1);
                setDividerColor(vPinDivider3, 0);
                setDividerColor(vPinDivider4, 0);
                break;
            case 3:
                setDividerColor(vPinDivider1, 0);
                setDividerColor(vPinDivider2, 0);
                setDividerColor(vPinDivider3, 1);
                setDividerColor(vPinDivider4, 0);
                break;
            case 4:
                setDividerColor(vPinDivider1, 0);
                setDividerColor(vPinDivider2, 0);
                setDividerColor(vPinDivider3, 0);
                setDividerColor(vPinDivider4, 1);
                break;
        }
        pinIndex = digit;
    }

    /**
     * 0 - серый, 1 - оранжевый, 2 - красный
     */
    private void setDividerColor(final View divider, int type) {
        // Any other type value leaves the background unchanged.
        switch (type) {
            case 0:
                divider.setBackgroundResource(R.color.color_side_menu_stat_panel_divider);
                break;
            case 1:
                divider.setBackgroundResource(R.color.color_est_orange);
                break;
            case 2:
                divider.setBackgroundResource(R.color.color_registration_divider_error);
                break;
        }
    }

    /**
     * Runs the action given to newInstance, if any. Nothing happens when it was null.
     */
    private void notifyCallback() {
        if (navCallback != null) {
            navCallback.run();
        }
    }

    /**
     * Detaching and reattaching rebuilds this fragment's view. transitionsReady is cleared first
     * so the animations are recreated from the new layout. Reordering is disabled on API 26 and
     * later, failures are only printed, and the method always returns null.
     */
    @Override
    public BaseFragment createInstance() {
        try {
            transitionsReady = false;
            androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (Build.VERSION.SDK_INT >= 26) {
                transaction.setReorderingAllowed(false);
            }
            transaction.detach(this).attach(this).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates a fragment without arguments, so its carousel starts on the first stored profile.
     */
    @Override
    public BaseFragment newInstance() {
        return new EnterPincodeFragment();
    }

    /**
     * Sets autoFocusPassword so that later password switches focus the field. The field is focused
     * immediately when the centred profile has no confirmation code or cannot request one.
     */
    public void requestPasswordFocus() {
        autoFocusPassword = true;
        boolean needsConfPIN = (!centerSlot.getProfile().getConfirmationCode().equals("")
                && centerSlot.getProfile().canRequestCode());
        boolean needsPassword = !needsConfPIN;
        if (needsPassword) {
            focusAndShowKeyboard(etPass);
        }
    }

    /**
     * The margin is subtracted here and added back by onContentHeightRestored, so the calls must
     * be paired. Example: 40 px taken off and 40 px restored leaves the margin unchanged.
     */
    @Override
    public void onContentHeightChanged(final int newMargin) {
        LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) topMarginsFrame.getLayoutParams();
        layout.bottomMargin -= newMargin;
        topMarginsFrame.setLayoutParams(layout);
    }

    /**
     * Undoes onContentHeightChanged by adding back the same amount.
     */
    @Override
    public void onContentHeightRestored(int newMargin) {
        LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) topMarginsFrame.getLayoutParams();
        layout.bottomMargin += newMargin;
        topMarginsFrame.setLayoutParams(layout);
    }

    /**
     * Top padding equals the action bar height times the orientation factor, truncated to whole
     * pixels.
     */
    @Override
    public void applyActionBarPadding() {
        int abh = (int) (getActionBarHeight() * getOrientationFactor());
        topPartLayout.setPadding(0, abh, 0, 0);
    }

    /**
     * Stores the bar frame in actionBarFrame and sets the title in the italic face.
     */
    @Override
    public void setupItalicTitleBar(View parent, String title) {
        TextView text = (TextView) parent.findViewById(R.id.actionBarTitle);
        actionBarFrame = (FrameLayout) parent.findViewById(R.id.actionBarFrame);
        Typeface italic = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProItalic);
        text.setText(title);
        text.setTypeface(italic);
    }

    /**
     * Re-runs the PIN-or-password decision for the centred profile without moving the carousel.
     */
    public void refreshPin() {
        handleCurrentProfile();
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public boolean isSideMenuEnabled() {
        return false;
    }

    /**
     * Masks the password by drawing every character as ● (U+25CF). The length is kept, so cursor
     * positions still match the real text.
     */
    public class PasswordDotTransformation extends PasswordTransformationMethod {

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new DotSequence(source);
        }

        /**
         * View over the real text that reports its length but returns the same character for every
         * index.
         */
        private class DotSequence implements CharSequence {
            private CharSequence text;

            public DotSequence(CharSequence inputText) {
                text = inputText;
            }

            @Override
            public int length() {
                return text.length();
            }

            /**
             * Substrings are wrapped again, so every part of the text stays masked.
             */
            @Override
            public CharSequence subSequence(int start, int end) {
                return new DotSequence(text.subSequence(start, end));
            }

            @Override
            public char charAt(int index) {
                // Every index maps to ●, whatever character is stored there.
                return '\u25cf';
            }
        }
    }

    /**
     * Carries the ready signal from ProfileCarousel back to the fragment.
     */
    private interface CarouselCallback {
        void onCarouselReady();
    }

    /**
     * A ring over the stored profiles around a current slot. With two profiles, flipped decides on
     * which side the other profile appears.
     */
    private static class ProfileCarousel {

        private ArrayList<ProfileSlot> slots = new ArrayList<ProfileSlot>();
        private CarouselCallback callback;
        private ProfileSlot currentSlot;
        /**
         * Position of currentSlot in slots, which wrapIndex offsets from.
         */
        private int selectedIndex = 0;
        private int slotCount = 0;
        private ProfileSlot returnedSlot;
        /**
         * Toggled on each selection change when there are exactly two slots. slotAt reads it to
         * choose the neighbour's side.
         */
        private boolean flipped = false;
        /**
         * Counts slots created in the constructor. setCallback compares it with slotCount.
         */
        private int loadedCount = 0;

        /**
         * Wraps each profile in a slot. The slot whose profile equals startProfile becomes
         * current; without a match, a new slot holding the first profile is used.
         */
        public ProfileCarousel(UserProfile startProfile, ArrayList<UserProfile> profiles,
                               int avatarWidth, int avatarHeight, Context context) {
            for (UserProfile p : profiles) {
                ProfileSlot slot = new ProfileSlot();
                slot.setProfile(p);
                loadedCount++;
                if ((callback != null) && (loadedCount == slotCount)) {
                    callback.onCarouselReady();
                }
                slots.add(slot);
                if (p.equals(startProfile)) {
                    currentSlot = slot;
                }
            }
            if (currentSlot == null) {
                currentSlot = new ProfileSlot();
                currentSlot.setProfile(profiles.get(0));
            }
            selectedIndex = slots.indexOf(currentSlot);
            slotCount = slots.size();
        }

        /**
         * The counts match once construction is done, so the callback fires during this call.
         */
        public void setCallback(CarouselCallback callback) {
            this.callback = callback;
            if ((callback != null) && (loadedCount == slotCount)) {
                callback.onCarouselReady();
            }
        }

        /**
         * Selects the first slot whose profile equals the given one. With no match, the selection
         * stays as it was.
         */
        public void selectProfile(UserProfile profile) {
            for (ProfileSlot slot : slots) {
                if (slot.getProfile().equals(profile)) {
                    selectSlot(slot);
                    break;
                }
            }
        }

        /**
         * Selecting the current slot again changes nothing, so flipped does not toggle for a
         * repeated tap.
         */
        public void selectSlot(ProfileSlot slot) {
            if (slot != currentSlot) {
                currentSlot = slot;
                selectedIndex = slots.indexOf(currentSlot);
                if (slotCount == 2) {
                    flipped = !flipped;
                }
            }
        }

        /**
         * Возвращает слот со смещением offset относительно выбранного
         */
        public ProfileSlot slotAt(int offset) {
            // Offset 0 is the current slot. No neighbours exist for zero or one profile.
            returnedSlot = null;
            if (offset == 0) {
                returnedSlot = currentSlot;
            } else {
                switch (slotCount) {
                    case 0:
                    case 1:
                        break;
                    case 2:
                        // Example: profiles A, B with A selected and flipped false, so slotAt(1) =
                        // B and slotAt(-1) = null. After selecting B, flipped is true and the
                        // index is 1, so slotAt(-1) = A.
                        if (flipped && (offset == -1) || !flipped && (offset == 1)) {
                            returnedSlot = slots.get(wrapIndex(offset));
                        }
                        break;
                    // Example with three profiles and index 0: offset -2 gives 1 and offset 2
                    // gives 2, so the hidden positions repeat the visible neighbours.
                    default:
                        returnedSlot = slots.get(wrapIndex(offset));
                }
            }
            return returnedSlot;
        }

        /**
         * Вычисление индекса в списке слотов со смещением offset
         */
        private int wrapIndex(int offset) {
            // Example with five slots: selected 4 and offset 2 give 6 % 5 = 1; selected 0 and
            // offset -2 give -2 + 5 = 3.
            int index = selectedIndex + offset;
            if (index < 0) {
                index = index + slotCount;
            } else if (index >= slotCount) {
                index = index % slotCount;
            }
            return index;
        }
    }

    /**
     * Holder for one profile. The fragment compares slots by reference, as in slot != centerSlot.
     */
    private static class ProfileSlot {
        private UserProfile profile;

        public UserProfile getProfile() {
            return profile;
        }

        public void setProfile(UserProfile p) {
            profile = p;
        }
    }
}
