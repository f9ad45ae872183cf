/*
 * Shows a referral placeholder screen whose caption, description, button label and remote image
 * depend on a level number passed as a fragment argument. newInstance(int) stores the level in the
 * arguments, and onCreateView reads it back before it picks the texts. The image is loaded from a
 * URL built from a string resource and a file name. The button hands control to the activity's
 * next step, and going back also refreshes the app's UI controller.
 */
package est.driver.frag.referral;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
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

public class ReferralFragment extends BaseFragment {

    private int level = 0;
    /**
     * Default image file, kept when the level is neither 1 nor 2; level 2 also sets this same
     * file.
     */
    private String imageFileName = "stub-referrals_lvl_2.png";

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    /**
     * The level is stored in the arguments under the key "num", which loadLevelArgument reads;
     * fragment arguments survive recreation, while a plain field does not.
     */
    public static ReferralFragment newInstance(int level) {
        ReferralFragment referralFragment = new ReferralFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("num", level);
        referralFragment.setArguments(bundle);

        return referralFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.f_dummy_six_level, container, false);

        TextView title = (TextView) v.findViewById(R.id.txvMyPassengers);
        TextView subtitle = (TextView) v.findViewById(R.id.txvHereYouWillSeeYourPassengers);
        ImageView image = (ImageView) v.findViewById(R.id.imv_f_dummy_clients);
        TextView buttonLabel = (TextView) v.findViewById(R.id.registrationButtonText);
        FrameLayout registrationButton = (FrameLayout) v.findViewById(R.id.registrationButton);

        // This must run before the switch below; otherwise level is still 0 and every text stays
        // empty.
        loadLevelArgument();

        Typeface fontLight = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        Typeface fontThin = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProThin);
        title.setTypeface(fontLight);
        subtitle.setTypeface(fontLight);
        buttonLabel.setTypeface(fontThin);

        String descriptionText = "";
        String captionText = "";
        String buttonLabelText = "";

        // Only levels 1 and 2 are handled. Any other value, including the default 0, leaves all
        // three texts empty and keeps the level-2 image.
        switch (level) {
            case 1:
                imageFileName = "stub-referrals_lvl_1.png";
                captionText = "Для начала отправьте приглашения своим близким";
                descriptionText = "Начните строить реферальную сеть не выходя из дома. Это поможет вам и вашим первым рефералам разобраться с тем, как работают приглашения. В дальнейшем на этом экране вы увидите данные тех, кого пригласили.";
                buttonLabelText = "ПРИГЛАСИТЬ";

                break;

            case 2:
                imageFileName = "stub-referrals_lvl_2.png";
                captionText = "Пригласите 5 человек на первый уровень";
                buttonLabelText = "ПРИГЛАСИТЬ";
                descriptionText = "Чтобы получать вознаграждение от поездок тех, кого вы пригласили, надо чтобы в первой линии у вас было не менее 5 человек. Пригласить пятерых не сложно, и сделать это можно за пару дней. Начните с рассылки приглашений своим знакомым и друзьям в мессенджеры и социальные сети.";
                break;
        }

        title.setText(captionText);
        subtitle.setText(descriptionText);
        buttonLabel.setText(buttonLabelText);

        registrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getEstActivity().showYoutubeOrNext(false, 0, TransitionType.Next);
            }
        });

        // The string resource is formatted with the file name as its argument to give the image
        // URL, which the notifier then loads into the image view.
        ESTApp.instance.getNotifier().loadImage(getString(R.string.base_dummy_images_url, imageFileName), image);

        return v;
    }

    private void loadLevelArgument() {
        Bundle b2 = getArguments();

        if (b2 != null) {
            // getInt returns 0 when the key is absent, so a fragment created without
            // newInstance(int) shows level 0.
            int i2 = b2.getInt("num");
            level = i2;
        }
    }

    @Override
    public void unlockOrientation() {
        // This sets the activity to portrait orientation; it does not release the orientation.
        getEstActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public void navigateBack() {
        super.navigateBack();

        ESTApp.instance.uiController.refresh();
    }

    @Override
    public BaseFragment newInstance() {
        // Creates an instance with no arguments, so its level reads as 0 and it shows the empty
        // default state.
        return new ReferralFragment();
    }
}
