/*
 * Shows a placeholder order screen with a stub image and a countdown to the fixed moment in
 * endDate, read in GMT+03. setupViews styles the labels and, unless orderHidden is set, shows the
 * panel and calls startCountdown. The CountDownTimer there rewrites the day, hour, minute and
 * second fields each second. When the time runs out, or is already past, showUpdatePrompt zeros
 * the fields and repoints the button from going back to opening the app's store page through
 * openStore.
 */
package est.driver.frag.referral;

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
import app.driver.common.TransitionType;
import est.driver.frag.BaseFragment;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CurrentOrderFragment extends BaseFragment {
    private String imageStub = "stub-current-order";
    /**
     * Parsed with the pattern dd.MM.yyyy, HH:mm:ss in startCountdown; a string that does not match
     * leaves the end time at 0.
     */
    String endDate = "01.12.2017, 00:01:00";
    long startTime;
    /**
     * Static, so it holds for every instance; when true the panel visibility is not set and no
     * countdown runs.
     */
    public static boolean orderHidden = false;

    FrameLayout payButton;
    TextView payButtonText;
    TextView daysText;
    TextView hoursText;
    TextView minutesText;
    TextView secondsText;

    public CurrentOrderFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_orders_current, container, false);
        setupViews(view);

        return view;
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    public boolean shouldSaveState() {
        return false; //Do not save state
    }

    @Override
    public void unlockOrientation() {
        // Keeps this screen locked to portrait rather than releasing the orientation.
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void navigateBack() {
        hideSearchPanel();
        // Closes the search panel, then shows backTarget with the back transition.
        getEstActivity().showFragmentOrBack(backTarget, TransitionType.Back);
    }

    private void setupViews(View view) {
        TextView mockText1 = (TextView) view.findViewById(R.id.mockText1);

        TextView mockLeftDaysText1  = (TextView) view.findViewById(R.id.mockLeftDaysText1);
        daysText                    = (TextView) view.findViewById(R.id.mockLeftDaysText2);
        TextView mockLeftDaysText3  = (TextView) view.findViewById(R.id.mockLeftDaysText3);
        hoursText                   = (TextView) view.findViewById(R.id.mockLeftHoursText1);
        TextView mockLeftHoursText2 = (TextView) view.findViewById(R.id.mockLeftHoursText2);
        minutesText                 = (TextView) view.findViewById(R.id.mockLeftMinutesText1);
        TextView mockLeftMinutesText2    = (TextView) view.findViewById(R.id.mockLeftMinutesText2);
        secondsText                 = (TextView) view.findViewById(R.id.mockLeftSecondsText1);
        TextView mockLeftSecondsText2    = (TextView) view.findViewById(R.id.mockLeftSecondsText2);

        ImageView ivMockOrder = (ImageView) view.findViewById(R.id.ivMock);
        ESTApp.instance.getNotifier().loadImage(getString(R.string.base_dummy_images_url, imageStub), ivMockOrder);

        FrameLayout mockRootLayout  = (FrameLayout) view.findViewById(R.id.mockRoot);
        payButton   = (FrameLayout) view.findViewById(R.id.mockButton);
        payButtonText = (TextView)  view.findViewById(R.id.mockButtonText);

        Typeface lightFont = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        Typeface thinFont  = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProThin);

        mockText1.setTypeface(thinFont);
        mockLeftDaysText1.setTypeface(lightFont);
        daysText.setTypeface(thinFont);
        mockLeftDaysText3.setTypeface(thinFont);
        hoursText.setTypeface(thinFont);
        mockLeftHoursText2.setTypeface(lightFont);
        minutesText.setTypeface(thinFont);
        mockLeftMinutesText2.setTypeface(lightFont);
        secondsText.setTypeface(thinFont);
        mockLeftSecondsText2.setTypeface(lightFont);
        payButtonText.setTypeface(lightFont);

        // Until the countdown ends the button only goes back; showUpdatePrompt replaces this
        // listener.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateBack();
            }
        });

        if (!orderHidden) {
            mockRootLayout.setVisibility(View.VISIBLE);
            startCountdown();
        }
    }

    private void startCountdown() {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy, HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+03"));
        // Non-lenient parsing rejects out-of-range fields, such as month 13, instead of rolling
        // them over.
        format.setLenient(false); //Throws on wrong date

        long endTime = 0;
        try {
            Date endDateD = format.parse(endDate);
            endTime = endDateD.getTime();
        } catch (ParseException e) {
            // On a parse failure endTime stays 0, so duration comes out negative and the update
            // prompt shows at once.
            e.printStackTrace();
        }

        startTime = System.currentTimeMillis();
        long duration = endTime - startTime;

        // Ticks once a second, counting down from the remaining time measured just above.
        CountDownTimer timer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long duration) {
                // Splits the remaining milliseconds into whole units: 90061000 ms gives 90061 s,
                // which is 1 day, 1 hour, 1 minute and 1 second.
                Long durationS = duration / 1000;
                Long days = durationS / 86400;
                String daysS = String.format("%d", days);
                // Only the day count can exceed two digits; 100 days or more is shown as 99.
                if (daysS.length() > 2) daysS = "99";
                CurrentOrderFragment.this.daysText.setText(daysS);

                Long hours = durationS % 86400 / 3600;
                String hoursS = String.format("%d", hours);
                if (hoursS.length() > 2) hoursS = "99";
                CurrentOrderFragment.this.hoursText.setText(hoursS);

                Long minutes = durationS % 86400 % 3600 / 60;
                String minutesS = String.format("%d", minutes);
                if (minutesS.length() > 2) minutesS = "99";
                CurrentOrderFragment.this.minutesText.setText(minutesS);

                Long seconds = durationS % 86400 % 3600 % 60;
                String secondsS = String.format("%d", seconds);
                if (secondsS.length() > 2) secondsS = "99";
                CurrentOrderFragment.this.secondsText.setText(secondsS);
            }

            @Override
            public void onFinish() {
                showUpdatePrompt();
            }
        };

        // A duration that is not positive means the end time has passed, so the prompt is shown
        // without starting the timer.
        if (duration > 0) {
            timer.start();
        } else {
            showUpdatePrompt();
        }
    }

    private void showUpdatePrompt() {
        payButtonText.setText("ОБНОВИТЬ ПРИЛОЖЕНИЕ");
        daysText.setText("0");
        hoursText.setText("0");
        minutesText.setText("0");
        secondsText.setText("0");
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStore();
            }
        });
    }

    public void openStore() {
        // Tries the store app's market scheme first and falls back to the web page when no
        // activity handles it; both use this app's package name as the id.
        try {
            startActivity(buildStoreIntent("market://details"));
        } catch (ActivityNotFoundException anfe) {
            startActivity(buildStoreIntent("https://play.google.com/store/apps/details"));
        }
    }

    private Intent buildStoreIntent(String prefix) {
        final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", prefix, getEstActivity().getPackageName())));
        int sdkVersion = Build.VERSION.SDK_INT;
        // These flags keep the store page out of this app's history and open it as a separate
        // document task.
        rateAppIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        return rateAppIntent;
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public BaseFragment newInstance() {
        return new CurrentOrderFragment();
    }
}
