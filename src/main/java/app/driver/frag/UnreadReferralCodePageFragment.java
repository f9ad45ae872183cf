/*
 * create copies the person's name, the success flag and the optional welcome bonus into the
 * arguments. onCreateView reads them back to set the title and the text in the light font.
 * unlockOrientation is overridden to ask for portrait.
 */
package app.driver.frag;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import est.driver.frag.BaseFragment;
import est.driver.json.RefcodeUsage;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

/**
 * One page of ReferralCodeSliderFragment: an unread use of the driver's referral code, with the
 * person who used it and the welcome bonus.
 */
public class UnreadReferralCodePageFragment extends BaseFragment {

    public static UnreadReferralCodePageFragment create(RefcodeUsage usage, String token) {
        UnreadReferralCodePageFragment fragment = new UnreadReferralCodePageFragment();
        Bundle args = new Bundle();
        args.putString("personName", usage.getPersonName());
        // A Bundle int cannot be null, so a missing success value is stored as -1.
        args.putInt("success", usage.getSuccess() != null ? usage.getSuccess() : -1);
        // The bonus is stored only when present, so containsKey can tell a missing bonus from a
        // bonus of 0.
        if (usage.getWelcomeBonus() != null) {
            args.putDouble("welcomeBonus", usage.getWelcomeBonus());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_used_ref_code_page, container, false);
        Typeface fontLight = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        Bundle args = getArguments();

        TextView title = (TextView) view.findViewById(R.id.txvUsedRefCodeTitle);
        // Only 0 picks the "not applied" title; 1 and -1 both give the "used" title.
        title.setTypeface(fontLight);
        // "is-success" 0 means the code was not applied; -1 means the message had no such field.
        title.setText(args.getInt("success") == 0 ? "Ваш промокод не был применён" : "Ваш промокод использован");

        TextView text = (TextView) view.findViewById(R.id.txvUsedRefCodeText);
        text.setTypeface(fontLight);
        String personName = args.getString("personName");
        // A null name becomes empty. With no name and a bonus of 150.0, the text starts with a
        // newline and the bonus prints as "150.0".
        String line = personName != null ? personName : "";
        if (args.containsKey("welcomeBonus")) {
            line += "\nПриветственный бонус: " + args.getDouble("welcomeBonus");
        }
        text.setText(line);
        return view;
    }

    @Override
    public void unlockOrientation() {
        // Whenever unlockOrientation is called on this page, the activity is asked for portrait.
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean isSideMenuEnabled() {
        return false;
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public BaseFragment newInstance() {
        return new UnreadReferralCodePageFragment();
    }
}
