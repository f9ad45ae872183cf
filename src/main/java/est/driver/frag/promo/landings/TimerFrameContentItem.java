/*
 * The countdown frame used by LandingSliderFragment. Like TimerFrameContent, it counts down the
 * four hours after the promo store's last shared subject was posted and shows HH:MM:SS digits.
 * Unlike it, this frame leaves visibility to its host and reports completion through
 * OnTimerFinishedListener. resumeCountdown recomputes the remainder from the clock each time, so
 * it runs from init, on attach when idle, and when the host shows the frame. On finish the timer
 * stops, clears the shared subject and then notifies the listener, in that order, so the host sees
 * the cleared state.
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

public class TimerFrameContentItem extends RelativeLayout {

    private View rootView;

    /**
     * Null until the first start; stopCountdown cancels whatever timer was last created.
     */
    private CountDownTimer timer;
    private boolean running = false;
    private LandingContentStore landingStore;
    private int subjectIndex;
    /**
     * onFinish calls this directly. LandingSliderFragment registers itself right after finding the
     * frame.
     */
    private OnTimerFinishedListener listener;

    private TextView hourTensView;
    private TextView hourOnesView;
    private TextView minuteTensView;
    private TextView minuteOnesView;
    private TextView secondTensView;
    private TextView secondOnesView;


    public TimerFrameContentItem( Context context, AttributeSet attrs ) {
        super(context, attrs);
        init(context);
    }

    public TimerFrameContentItem(Context context) {
        super(context);
        init(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skips when a timer is already running, since startCountdown would otherwise stop it.
        if (!running) {
            resumeCountdown();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching cancels the timer, and the next attach recomputes the remainder from the
        // posting time.
        if (running) {
            stopCountdown();
        }
        super.onDetachedFromWindow();
    }

    public void setOnTimerFinishedListener(OnTimerFinishedListener listener){
        this.listener = listener;
    }

    public boolean isRunning() {
        return running;
    }

    private void init(Context context) {
        // bindFonts looks up the digit views before resumeCountdown, so ticks have views to write
        // to.
        rootView = inflate(context, R.layout.timer_content_item, this);

        bindFonts();

        resumeCountdown();
    }


    public void resumeCountdown() {
        // Returns quietly when there is no current activity or promo store yet.
        if (getAct() == null)
            return;

        landingStore = getAct().getPromoItem();

        if (landingStore == null)
            return;

        subjectIndex = landingStore.getLastSharedSubjectId();
        // A value of -1 marks that no subject is shared.
        boolean isItemRead = landingStore.getLastSharedSubjectId() != -1;

        if (isItemRead) {
            LandingContentItemSubject subject = landingStore.getSubject(subjectIndex);

            if (subject != null) {
                org.joda.time.DateTime sbjCreated = ISODateTimeFormat.dateTimeParser().parseDateTime(subject.getLastTimePosted());
                org.joda.time.DateTime now = new org.joda.time.DateTime();
                org.joda.time.Duration timePassed = new Interval(sbjCreated, now).toDuration();

                // 4 hours in milliseconds, less the time passed since the subject was posted
                long remainingMillis = 14400000L - (timePassed.getStandardSeconds() * 1000L);

                // Example: a subject posted 3 h 59 min ago gives 14400000 - 14340000 = 60000 ms, a
                // one-minute countdown. Past four hours, the subject is cleared and no timer
                // starts.
                if (remainingMillis > 0) {
                    startCountdown(remainingMillis);
                } else {
                    landingStore.clearSharedSubject(subjectIndex);
                }
            }
        }
    }

    private ESTActivity getAct() {
        return ESTApp.instance.getActivity();
    }

    private void bindFonts() {
        // Uses the light face for every digit, both colons and the hour, minute and second labels.
        Typeface typeface = getAct().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);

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

        TextView txvHour = (TextView) rootView.findViewById(R.id.txvHour);
        txvHour.setTypeface(typeface);
        TextView txvMinute = (TextView) rootView.findViewById(R.id.txvMinute);
        txvMinute.setTypeface(typeface);
        TextView txvSecond = (TextView) rootView.findViewById(R.id.txvSecond);
        txvSecond.setTypeface(typeface);
    }

    /**
     * A call while running stops the current timer instead of replacing it.
     */
    public void startCountdown(final long millis) {
        if (!running) {
            running = true;

            timer = new CountDownTimer(millis, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Ticks arrive about every second, and whole seconds left are passed to the
                    // display.
                    int secondsRemaining = (int) millisUntilFinished / 1000;

                    updateDisplay(secondsRemaining);
                }

                @Override
                public void onFinish() {
                    // The order matters: stopping first makes running false, then the subject is
                    // cleared, then the listener re-checks state.
                    stopCountdown();

                    landingStore.clearSharedSubject(subjectIndex);
                    listener.onTimerFinished();
                }
            }.start();
        } else {
            stopCountdown();
        }
    }

    public void stopCountdown(){
        // Only cancels the timer; visibility is left to the host.
        timer.cancel();
        running = false;
    }

    public void updateDisplay(int time) {
        // Example: 9000 s left gives 2 h, 30 min and 0 s, shown as 02:30:00.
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

    /**
     * Implemented by the host to react when the countdown ends and the shared subject has been
     * cleared.
     */
    public interface OnTimerFinishedListener {

        void onTimerFinished();

    }
}
