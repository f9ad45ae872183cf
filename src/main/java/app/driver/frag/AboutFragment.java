/*
 * Builds an about screen with a version label and four row buttons, each of which passes a fixed
 * web address to the activity's showWebRules. onCreateView inflates the layout, finds every row's
 * layout, icon and text, applies fonts, then gives each row two listeners. The touch listener
 * gives press feedback on the row's icon and text, and the click listener opens that row's page.
 * Because the touch listener never consumes the event, the click listener still fires after the
 * feedback. Calling unlockOrientation requests portrait orientation.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

public class AboutFragment extends BaseFragment {

    // Views

    LinearLayout questionsButton;
    ImageView questionsIcon;
    TextView questionsText;

    LinearLayout moreMoneyButton;
    ImageView moreMoneyIcon;
    TextView moreMoneyText;

    LinearLayout contractButton;
    ImageView contractIcon;
    TextView contractText;

    LinearLayout rulesButton;
    ImageView rulesIcon;
    TextView rulesText;


    /**
     * Returns a fresh fragment with no arguments bundle, so there is nothing to restore on
     * recreation.
     */
    public static AboutFragment create() {
        AboutFragment f = new AboutFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View lv = inflater.inflate(R.layout.f_about_program, container, false);
        // Both typefaces come from the activity's shared font provider, so the activity must
        // already be attached when the view is built.
        Typeface fontRegular = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        Typeface fontLight = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);

        TextView versionView = (TextView) lv.findViewById(R.id.version);
        // The label reads "v " followed by the app's version name.
        versionView.setText("v " + ESTApp.instance.getAppVersionName());

        questionsText = (TextView) lv.findViewById(R.id.tvQuestions);
        moreMoneyText = (TextView) lv.findViewById(R.id.tvMoreMoney);
        contractText = (TextView) lv.findViewById(R.id.tvContract);
        rulesText = (TextView) lv.findViewById(R.id.tvRules);

        questionsButton = (LinearLayout) lv.findViewById(R.id.llQuestionsButton);
        moreMoneyButton = (LinearLayout) lv.findViewById(R.id.llMoreMoneyButton);
        contractButton = (LinearLayout) lv.findViewById(R.id.llContractButton);
        rulesButton = (LinearLayout) lv.findViewById(R.id.llRulesButton);

        questionsIcon = (ImageView) lv.findViewById(R.id.ivQuestions);
        moreMoneyIcon = (ImageView) lv.findViewById(R.id.ivMoreMoney);
        contractIcon = (ImageView) lv.findViewById(R.id.ivContract);
        rulesIcon = (ImageView) lv.findViewById(R.id.ivRules);

        questionsText.setTypeface(fontRegular);
        moreMoneyText.setTypeface(fontRegular);
        contractText.setTypeface(fontRegular);
        rulesText.setTypeface(fontRegular);
        versionView.setTypeface(fontLight);



        // Each row's touch listener gets that row's icon and text. The text takes the alpha branch
        // of the listener, and the ImageView, not being a TextView, takes the background
        // color-filter branch.
        questionsButton.setOnTouchListener(createTouchListener(questionsIcon, questionsText));
        moreMoneyButton.setOnTouchListener(createTouchListener(moreMoneyIcon, moreMoneyText));
        contractButton.setOnTouchListener(createTouchListener(contractIcon, contractText));
        rulesButton.setOnTouchListener(createTouchListener(rulesIcon, rulesText));

        // Three of the rows open their page with a Standard transition. Only the "more money" row
        // uses Next.
        questionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEstActivity().showWebRules("https://community.example/group", 2, TransitionType.Standard);
            }
        });

        moreMoneyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity's isBackHandled result picks which of two addresses opens. Both use
                // the same second argument, 2, and the Next transition.
                if (getEstActivity().isBackHandled()) {
                    getEstActivity().showWebRules("https://news.example/post/646?nh", 2, TransitionType.Next);
                } else {
                    getEstActivity().showWebRules("https://news.example/post/685/?nh", 2, TransitionType.Next);
                }
            }
        });

        contractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEstActivity().showWebRules("https://www.fleet.example/mytaxi/info/", 2, TransitionType.Standard);
            }
        });

        rulesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEstActivity().showWebRules("https://www.fleet.example/mytaxi/rules/", 2, TransitionType.Standard);
            }
        });


        return lv;
    }

    /**
     * Returns one listener that reacts to each touch event on all the given views together. With
     * no views, or a null array, it returns null, and setOnTouchListener(null) leaves the row with
     * no touch listener.
     */
    private View.OnTouchListener createTouchListener(View... views) {

        if (views == null || views.length == 0) {
            return null;
        }

        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {

                // Each event runs through every view. A TextView changes its text alpha, and any
                // other view tints its background.
                for (View view : views) {

                    if (view instanceof TextView) {
                        TextView textView = (TextView) view;
                        switch (event.getAction()) {
                            // нажатие
                            case MotionEvent.ACTION_DOWN:
                                // withAlpha keeps the text's color states but sets their alpha to
                                // 180 of 255, so the text looks dimmed while pressed.
                                textView.setTextColor(textView.getTextColors().withAlpha(180));
                                textView.invalidate();
                                break;
                            // отпускание, отмена и выведение за границы кнопки
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE:
                                // Alpha 255 makes the text fully opaque again on release, cancel,
                                // or when the touch leaves the view.
                                textView.setTextColor(textView.getTextColors().withAlpha(255));
                                textView.invalidate();
                                break;

                        }
                    } else {

                        switch (event.getAction()) {
                            // нажатие
                            case MotionEvent.ACTION_DOWN:
                                // A non-text view must have a background drawable, because the
                                // filter is set on getBackground() directly. SRC_ATOP tints only
                                // the drawable's opaque pixels.
                                view.getBackground().setColorFilter(Integer.MIN_VALUE, PorterDuff.Mode.SRC_ATOP);
                                view.invalidate();
                                break;
                            // отпускание, отмена и выведение за границы кнопки
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE:
                                // Clearing the filter brings back the drawable's own colors. Up,
                                // cancel and outside all end the pressed look.
                                view.getBackground().clearColorFilter();
                                view.invalidate();
                                break;

                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the row's own handling still
                // produces the click that the click listener uses.
                return false;
            }
        };

        return listener;
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public void unlockOrientation() {
        // Each call requests portrait orientation on the activity rather than releasing it.
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public BaseFragment newInstance() {
        // Both factory overrides return null, so callers get no new instance of this screen from
        // them.
        return null;
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }


}
