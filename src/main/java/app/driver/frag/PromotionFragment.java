/*
 * Shows four tappable promotion rows, each made of a label and an icon, and passes each tap to the
 * hosting activity so it can open another screen. The referral link and code arrive as arguments
 * from newInstance and are read back only when the business-cards row is tapped. Every row gets
 * the same pressed-state feedback from createTouchFeedback. It dims the label and darkens the icon
 * while a finger is down and restores both on release or cancel. Back resets the UI state and
 * opens the side drawer.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

public class PromotionFragment extends BaseFragment {

    /**
     * Stores the link and code under the keys that getReferralUrl and getReferralCode read, so the
     * values stay with the fragment if the system recreates it. Either value may be null.
     */
    public static PromotionFragment newInstance(String refcodeUrl, String refcode) {
        Bundle args = new Bundle();
        args.putString("referral_url", refcodeUrl);
        args.putString("referral_code", refcode);

        PromotionFragment f = new PromotionFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_promotion, container, false);

        // The typeface is fetched once and applied to all four labels.
        Typeface robotoRegular = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);

        TextView txvBusinessCards = (TextView) view.findViewById(R.id.txvBusinessCards);
        RelativeLayout rlBusinessCards = (RelativeLayout) view.findViewById(R.id.rlBusinessCards);
        ImageView imvBusinessCards = (ImageView) view.findViewById(R.id.imvBusinessCards);

        txvBusinessCards.setTypeface(robotoRegular);
        // This touch listener only tints the row. It returns false, so the same press still
        // reaches the click listener set just below.
        rlBusinessCards.setOnTouchListener(createTouchFeedback(imvBusinessCards, txvBusinessCards));
        rlBusinessCards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arguments are read at tap time. If the fragment was built without them, both
                // values passed here are null.
                getEstActivity().showPromoCards(getReferralUrl(), getReferralCode(), TransitionType.Next);
            }
        });

        TextView txvLeaflets = (TextView) view.findViewById(R.id.txvLeaflets);
        RelativeLayout rlLeaflets = (RelativeLayout) view.findViewById(R.id.rlLeaflets);
        ImageView imvButtonsPic = (ImageView) view.findViewById(R.id.imvLeaflets);

        txvLeaflets.setTypeface(robotoRegular);
        rlLeaflets.setOnTouchListener(createTouchFeedback(imvButtonsPic, txvLeaflets));
        rlLeaflets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEstActivity().showWebRules("https://promo.example/post/753/?nh", 1, TransitionType.Next);
            }
        });

        TextView txvLandings = (TextView) view.findViewById(R.id.txvLandings);
        RelativeLayout rlLandings = (RelativeLayout) view.findViewById(R.id.rlLandings);
        ImageView imvLandings = (ImageView) view.findViewById(R.id.imvLandings);

        txvLandings.setTypeface(robotoRegular);
        rlLandings.setOnTouchListener(createTouchFeedback(imvLandings,  txvLandings));
        rlLandings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEstActivity().showLandings(TransitionType.Next);
            }
        });

        TextView txvOthers = (TextView) view.findViewById(R.id.txvOthers);
        RelativeLayout rlOthers = (RelativeLayout) view.findViewById(R.id.rlOthers);
        ImageView imvOthers = (ImageView) view.findViewById(R.id.imvOthers);

        txvOthers.setTypeface(robotoRegular);
        rlOthers.setOnTouchListener(createTouchFeedback(imvOthers,  txvOthers));
        rlOthers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEstActivity().showRocket(TransitionType.Next);
            }
        });

        return view;
    }

    /**
     * Returns null when there is no arguments bundle or the key is absent, for example when the
     * fragment came from the no-argument newInstance.
     */
    private String getReferralCode() {
        Bundle args = getArguments();
        if (args != null) {
            String code = args.getString("referral_code");
            return code;
        }
        return null;
    }

    private String getReferralUrl() {
        Bundle args = getArguments();
        if (args != null) {
            String url = args.getString("referral_url");
            return url;
        }
        return null;
    }

    /**
     * Builds one listener that updates every given view on each event. TextViews get their text
     * alpha changed, and any other view gets its background tinted. With no views it returns no
     * listener at all. Each non-text view must have a background, because getBackground is used
     * without a check.
     */
    private View.OnTouchListener createTouchFeedback(final View... views) {

        if(views == null || views.length == 0)
            return null;

        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, MotionEvent event) {

                for(View view : views) {

                    if(view instanceof TextView){
                        TextView txv = (TextView)view;
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // Alpha 180 of 255 shows the label at roughly 70 percent opacity
                                // while the finger is down.
                                txv.setTextColor(txv.getTextColors().withAlpha(180));
                                txv.invalidate();
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE:
                            case MotionEvent.ACTION_UP:
                                txv.setTextColor(txv.getTextColors().withAlpha(255));
                                txv.invalidate();
                                break;
                            default:
                                break;
                        }
                    }
                    else {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // Integer.MIN_VALUE is 0x80000000, which as an ARGB color is black
                                // at half opacity. SRC_ATOP paints it only over the drawable's
                                // existing pixels, so the icon darkens and its transparent areas
                                // stay clear.
                                view.getBackground().setColorFilter(Integer.MIN_VALUE,
                                        PorterDuff.Mode.SRC_ATOP);
                                view.invalidate();
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE:
                            case MotionEvent.ACTION_UP:
                                // Release, cancel and outside all clear the tint, so a press that
                                // slides off the row and ends in a cancel still restores the icon.
                                view.getBackground().clearColorFilter();
                                view.invalidate();
                                break;
                            default:
                                break;
                        }
                    }
                }

                // Returning false leaves the event unconsumed, which keeps the click listener and
                // the default touch handling working.
                return false;
            }
        };
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public BaseFragment newInstance() {
        return new PromotionFragment();
    }

    /**
     * Locks the activity to portrait while this screen is shown.
     */
    @Override
    public void unlockOrientation() {
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void navigateBack() {
        ESTApp.instance.uiController.resetState();
        ESTApp.instance.navigator.openDrawer();
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }
}
