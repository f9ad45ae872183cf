/*
 * Placeholder screen shown in place of the referral program: it loads a stub image and counts down
 * to a fixed deadline in days, hours, minutes and seconds. setupViews wires the views and, while
 * the static isStubShown flag is false, reveals the root and calls startCountdown. startCountdown
 * parses the deadline and runs a CountDownTimer that rewrites the four number fields every second.
 * When the timer finishes, or when no time is left at start, showUpdateState zeroes the fields and
 * rebinds the button from going back to opening the app's store page. openPlayStore builds that
 * page through buildStoreIntent.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import est.driver.ESTApp;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

import java.text.ParseException;
import java.util.TimeZone;

/**
 * Заглушка для реферальной программы
 */
@Deprecated
public class ReferralEmptyFragment extends BaseFragment {
    TextView daysText, hoursText, minutesText, secondsText;
    FrameLayout actionButton;
    TextView actionButtonText;
    /**
     * Static, so it is shared by all instances. While it is false, setupViews shows the countdown
     * root and starts the timer.
     */
    public static boolean isStubShown = false;
    /**
     * The moment the countdown started, taken from the system clock. The remaining time is the
     * deadline minus this value.
     */
    long startTimeMillis;

    /**
     * Parsed by startCountdown with the pattern dd.MM.yyyy, HH:mm:ss. If the layout of this string
     * changes without the pattern, parsing fails and the screen goes straight to the update state.
     */
    String deadline = "01.10.2017, 00:01:00";

    /**
     * Formatted into the base_dummy_images_url string resource to build the stub image address
     * passed to the notifier's loadImage.
     */
    private String dummyImageId = "stub-referal-empty";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_referral_empty, container, false);
        setupViews(rootView);

        return rootView;
    }

    @Override
    public BaseFragment newInstance() {
        return new ReferralEmptyFragment();
    }

    @Override
    public void unlockOrientation() {
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void navigateBack() {
        // Back opens the side menu after 50 ms, while attached and with the menu closed.
        if ((getEstActivity() != null) && ESTApp.instance.navigator.drawerClosed) {
            ESTApp.instance.navigator.openDrawerAfter(50);
        }
    }

    private void setupViews(View rootView) {
        TextView mText1 = (TextView) rootView.findViewById(R.id.mockText1);
        TextView mLeftDaysText1 = (TextView) rootView.findViewById(R.id.mockLeftDaysText1);
        daysText = (TextView) rootView.findViewById(R.id.mockLeftDaysText2);
        TextView mLeftDaysText3 = (TextView) rootView.findViewById(R.id.mockLeftDaysText3);
        hoursText = (TextView) rootView.findViewById(R.id.mockLeftHoursText1);
        TextView mLeftHoursText2 = (TextView) rootView.findViewById(R.id.mockLeftHoursText2);
        minutesText = (TextView) rootView.findViewById(R.id.mockLeftMinutesText1);
        TextView mLeftMinutesText2 = (TextView) rootView.findViewById(R.id.mockLeftMinutesText2);
        secondsText = (TextView) rootView.findViewById(R.id.mockLeftSecondsText1);
        TextView mLeftSecondsText2 = (TextView) rootView.findViewById(R.id.mockLeftSecondsText2);

        ImageView ivMock = (ImageView) rootView.findViewById(R.id.ivMock);
        ESTApp.instance.getNotifier().loadImage(getString(R.string.base_dummy_images_url, dummyImageId), ivMock);

        FrameLayout mRoot = (FrameLayout) rootView.findViewById(R.id.mockRoot);
        actionButton = (FrameLayout) rootView.findViewById(R.id.mockButton);
        actionButtonText = (TextView) rootView.findViewById(R.id.mockButtonText);

        Typeface lato = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        Typeface latoThin = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProThin);

        mText1.setTypeface(latoThin);
        mLeftDaysText1.setTypeface(lato);
        daysText.setTypeface(latoThin);
        mLeftDaysText3.setTypeface(latoThin);
        hoursText.setTypeface(latoThin);
        mLeftHoursText2.setTypeface(lato);
        minutesText.setTypeface(latoThin);
        mLeftMinutesText2.setTypeface(lato);
        secondsText.setTypeface(latoThin);
        mLeftSecondsText2.setTypeface(lato);

        actionButtonText.setTypeface(lato);

        // Until the timer ends, the button only triggers navigateBack. showUpdateState later
        // replaces this listener.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });

        // When the flag is true, the root keeps its layout visibility and no timer runs, so the
        // button keeps its back behaviour.
        if (!isStubShown) {
            mRoot.setVisibility(View.VISIBLE);
            startCountdown();
        }
    }

    private void startCountdown() {
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd.MM.yyyy, HH:mm:ss");
        // The deadline is read in the fixed GMT+03 zone, so the result does not depend on the
        // device zone. Non-lenient parsing rejects out-of-range fields, such as a thirteenth
        // month, instead of rolling them over.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+03"));
        sdf.setLenient(false);

        // Stays 0 if parsing fails. That makes the remaining time negative and sends
        // startCountdown to showUpdateState.
        long deadlineMillis = 0;
        try {
            java.util.Date date = sdf.parse(deadline);
            deadlineMillis = date.getTime();
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        startTimeMillis = System.currentTimeMillis();
        // форматируем секунды до милисекунд
        final long countDown = 1000;
        // засекаем время, через которое завершится обратный отчет
        long maxTimeInMilliseconds = deadlineMillis - startTimeMillis;

        // Ticks every 1000 ms for maxTimeInMilliseconds. The timer object is built even when it
        // will not be started.
        CountDownTimer cT = new CountDownTimer(maxTimeInMilliseconds, countDown) {
            public void onTick(long millisUntilFinished) {
                // Example: 90061000 ms left gives 90061 s. That splits into 1 day (86400 s), 1
                // hour (3600 of the remaining 3661 s), 1 minute and 1 second.
                Long seconds = millisUntilFinished / 1000;
                String days = String.format("%d", seconds / (24 * 60 * 60));
                // Values of three or more digits are shown as 99. Only days can reach that, since
                // hours stay below 24 and minutes and seconds below 60.
                days = (days.length() > 2) ? "99" : days;
                daysText.setText(days);
                String hours = String.format("%d", (seconds % (24 * 60 * 60)) / (60 * 60));
                hours = (hours.length() > 2) ? "99" : hours;
                hoursText.setText(hours);
                String minutes = String.format("%d", ((seconds % (24 * 60 * 60)) % (60 * 60)) / 60);
                minutes = (minutes.length() > 2) ? "99" : minutes;
                minutesText.setText(minutes);
                String seconds1 = String.format("%d", ((seconds % (24 * 60 * 60)) % (60 * 60)) % 60);
                seconds1 = (seconds1.length() > 2) ? "99": seconds1;
                secondsText.setText(seconds1);
            }

            public void onFinish() {
                // Leads to the same end state as a deadline already passed at start.
                showUpdateState();
            }
        };

        // A zero or negative remaining time, from a passed deadline or a parse failure, skips the
        // timer and shows the update state at once.
        if (maxTimeInMilliseconds > 0) {
            // start the countdown timer
            cT.start();
        } else {
            showUpdateState();
        }
    }

    private void showUpdateState() {
        actionButtonText.setText("ОБНОВИТЬ ПРИЛОЖЕНИЕ");
        daysText.setText("0");
        hoursText.setText("0");
        minutesText.setText("0");
        secondsText.setText("0");

        // Replaces the back listener set in setupViews, so from now on the button opens the store
        // instead of the side menu.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStore();
            }
        });
    }

    public void openPlayStore()
    {
        // First tries the market: scheme, which an installed store app handles. If no activity
        // handles it, startActivity throws ActivityNotFoundException and the same id is opened
        // through the web address, which a browser can handle.
        Intent i;
        try {
            i = buildStoreIntent("market://details");
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            i = buildStoreIntent("https://play.google.com/store/apps/details");
            startActivity(i);
        }
    }

    private Intent buildStoreIntent(String uriString) {

        // Appends the app's own package name as the id query parameter: for package a.b the result
        // is uriString?id=a.b.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s",
                uriString, getEstActivity().getPackageName())));

        // NEW_DOCUMENT from API 21 and CLEAR_WHEN_TASK_RESET before it both keep the store out of
        // the app's own task. NO_HISTORY drops that activity from the back stack once it is left.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        else
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        return i;
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public boolean isSideMenuEnabled() {
        return true;
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }
}
