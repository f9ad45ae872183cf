/*
 * A self-contained countdown widget that counts down the four hours after the store's last shared
 * subject was posted and shows the time left as HH:MM:SS digits. It reads the last shared subject
 * id from the activity's promo store and parses that subject's posting time. It then either starts
 * a one-second CountDownTimer for the remainder or clears the shared subject when the time is
 * already up. The widget is visible while counting and set invisible when stopped. Detaching stops
 * the timer and reattaching recomputes the remainder from the clock, so time keeps passing while
 * it is detached.
 */
package est.driver.frag.promo.landings;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.items.promo.LandingContentItemSubject;
import est.driver.items.promo.LandingContentStore;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

import org.joda.time.format.ISODateTimeFormat;
import org.joda.time.Interval;

public class TimerFrameContent extends RelativeLayout {

    private View rootView;

    private CountDownTimer timer;
    /**
     * Guards against starting a second timer. It is set in startCountdown and cleared in
     * stopCountdown.
     */
    private boolean running = false;
    /**
     * Remaining time at the last restore, used as the start value of the next timer.
     */
    private long remainingMillis;
    private LandingContentStore landingStore;
    /**
     * Holds the shared subject id, not a list index. onFinish clears this id from the store.
     */
    int subjectIndex;

    private TextView hourTensView;
    private TextView hourOnesView;
    private TextView minuteTensView;
    private TextView minuteOnesView;
    private TextView secondTensView;
    private TextView secondOnesView;


    public TimerFrameContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimerFrameContent(Context context) {
        super(context);
        init(context);

    }

    private void init(Context context){
        // Inflating with this as the root attaches the layout. The digit fields are filled only
        // after applyTypeface looks up the views.
        rootView = inflate(context, R.layout.timer_content, this);

        restoreCountdown();
        applyTypeface();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores only when idle, because init may already have started a timer.
        if (!running) {
            restoreCountdown();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (running) {
            stopCountdown();
        }
        super.onDetachedFromWindow();
    }

    private void restoreCountdown(){
        landingStore = getAct().getPromoItem();

        subjectIndex = landingStore.getLastSharedSubjectId();
        boolean isItemRead = landingStore.getLastSharedSubjectId() != -1;

        if (isItemRead){
            LandingContentItemSubject subject = landingStore.getSubject(subjectIndex);

            if (subject != null){
                // The posting time must be an ISO 8601 string for this parser.
                org.joda.time.DateTime sbjCreated = ISODateTimeFormat.dateTimeParser().parseDateTime(subject.getLastTimePosted());
                org.joda.time.DateTime now = new org.joda.time.DateTime();
                org.joda.time.Duration timePassed = new Interval(sbjCreated, now).toDuration();

                // 4 hours in milliseconds, less the time passed since the subject was posted
                remainingMillis = 14400000L - (timePassed.getStandardSeconds() * 1000L);

                // Example: a subject posted 90 minutes ago gives 5400 s, so remainingMillis =
                // 14400000 - 5400000 = 9000000 and a 2.5-hour countdown starts. One posted 5 hours
                // ago gives a negative value, and the subject is cleared instead.
                if (remainingMillis > 0){
                    startCountdown();
                }else{
                    landingStore.clearSharedSubject(subjectIndex);
                }
            }
        }
    }

    private void applyTypeface(){
        Typeface typeface = getAct().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProThin);

        secondTensView = (TextView) rootView.findViewById(R.id.txvSecondTens);
        secondTensView.setTypeface(typeface);
        secondOnesView = (TextView) rootView.findViewById(R.id.txvSecondOnes);
        secondOnesView.setTypeface(typeface);
        minuteTensView = (TextView) rootView.findViewById(R.id.txvMinuteTens);
        minuteTensView.setTypeface(typeface);
        minuteOnesView = (TextView) rootView.findViewById(R.id.txvMinuteOnes);
        minuteOnesView.setTypeface(typeface);
        hourTensView = (TextView) rootView.findViewById(R.id.txvHourTens);
        hourTensView.setTypeface(typeface);
        hourOnesView = (TextView) rootView.findViewById(R.id.txvHourOnes);
        hourOnesView.setTypeface(typeface);
        TextView txvColonHourMinute = (TextView) rootView.findViewById(R.id.txvColonHourMinute);
        txvColonHourMinute.setTypeface(typeface);
        TextView txvColonMinuteSecond = (TextView) rootView.findViewById(R.id.txvColonMinuteSecond);
        txvColonMinuteSecond.setTypeface(typeface);
    }

    private ESTActivity getAct(){
        return ESTApp.instance.getActivity();
    }

    private void startCountdown() {
        // A call while running stops the timer instead of starting a new one.
        if( !running ) {
            running = true;

            timer = new CountDownTimer(remainingMillis, 1000 ) {

                @Override
                public void onTick( long millisUntilFinished ) {
                    // Ticks arrive about every second with the time left, and whole seconds are
                    // passed to the display.
                    int secondsRemaining = (int) millisUntilFinished / 1000;

                    updateDisplay(secondsRemaining);
                }

                @Override
                public void onFinish() {
                    stopCountdown();

                    // Once the four hours are up, the timer is stopped and then the shared subject
                    // is cleared.
                    landingStore.clearSharedSubject(subjectIndex);
                }
            }.start();

            setVisibility(VISIBLE);
        } else {
            stopCountdown();
        }
    }

    public void stopCountdown(){
        timer.cancel();
        running = false;

        setVisibility(INVISIBLE);
    }

    public void updateDisplay(int time) {
        // Splits the seconds into two-digit fields. Example: 3725 s gives 1 h, 2 min and 5 s,
        // shown as 01:02:05.
        int hours = time / 3600;
        int minutes = (time - (hours * 3600)) / 60;
        int seconds = (time - (hours * 3600) - (minutes * 60)) % 60;

        int digitHour1 = hours / 10;
        int digitHour2 = hours % 10;
        int digitMinute1 = minutes / 10;
        int digitMinute2 = minutes % 10;
        int digitSecond1 = seconds / 10;
        int digitSecond2 = seconds % 10;

        hourTensView.setText(String.valueOf(digitHour1));
        hourOnesView.setText(String.valueOf(digitHour2));
        minuteTensView.setText(String.valueOf(digitMinute1));
        minuteOnesView.setText(String.valueOf(digitMinute2));
        secondTensView.setText(String.valueOf(digitSecond1));
        secondOnesView.setText(String.valueOf(digitSecond2));
    }
}
