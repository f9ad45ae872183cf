/*
 * Shows the catalog's business cards in a list, followed by one placeholder item. Tapping a card
 * opens the business card screen for the recipient at that position. The referral URL and code are
 * passed along from the fragment arguments set by create. The back button and navigateBack hand
 * control to the UI controller and then to the activity's next screen, using a Back transition.
 */
package est.driver.frag.promo.businesscard;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.frag.BaseFragment;
import est.driver.frag.promo.landings.LandingsFragment;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

import java.util.ArrayList;
import java.util.List;

public class BusinessCardsFragment extends BaseFragment {

    /**
     * The two keys written here are read back by getReferralUrl and getReferralCode. A fragment
     * made by newInstance has no arguments, so both return null.
     */
    public static BusinessCardsFragment create(String referralUrl, String referralCode) {

        Bundle args = new Bundle();
        args.putString("referral_url", referralUrl);
        args.putString("referral_code", referralCode);

        BusinessCardsFragment fragment = new BusinessCardsFragment();
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public BaseFragment newInstance() {
        return new BusinessCardsFragment();
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_business_cards, container, false);

        ListView listView = (ListView) rootView.findViewById(R.id.lsvBusinessCards);
        // Items are the catalog cards in catalog order, with the placeholder last. The light font
        // is passed to the adapter.
        listView.setAdapter(new PromoListAdapter(getEstActivity(), buildItems(), getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The instanceof check skips the placeholder. The position indexes
                // CardRecipient.values(), so position 0 gives CLIENT and 1 gives DRIVER. This
                // holds only while the cards come first and the catalog adds them in enum order.
                if (parent.getItemAtPosition(position) instanceof BusinessCard) {
                    CardRecipient recipient = CardRecipient.values()[position];
                    getEstActivity().showBusinessCard(getReferralUrl(), getReferralCode(), recipient, TransitionType.Next);
                }
            }
        });

        setupActionBar(rootView);

        return rootView;
    }

    /**
     * Returns null, unlike newInstance.
     */
    @Override
    public BaseFragment createInstance() {
        return null;
    }

    private List<Object> buildItems() {
        List<Object> objects = new ArrayList<>();
        objects.addAll(getCards());
        objects.add(new PromoListAdapter.PlaceholderHolder());
        return objects;
    }

    /**
     * Returns null when there are no arguments or the key is missing.
     */
    private String getReferralCode() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getString("referral_code");
        }

        return null;
    }

    private String getReferralUrl() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getString("referral_url");
        }

        return null;
    }

    /**
     * Styles the title text and size. The back button is optional in the layout, so a click
     * handler is attached only when it is found.
     */
    public void setupActionBar(View rootView) {
        TextView actionBarTitle = (TextView) rootView.findViewById(R.id.actionBarTitle);
        actionBarTitle.setText(getString(R.string.title_business_cards));
        actionBarTitle.setAllCaps(true);
        actionBarTitle.setTextSize(16);
        actionBarTitle.setTextColor(getResources().getColor(R.color.color_text_hint));
        actionBarTitle.setTypeface(getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight));

        FrameLayout ivBackButton = (FrameLayout) rootView.findViewById(R.id.ivBackButton);
        if (ivBackButton != null) {
            ivBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateBack();
                }
            });
        }
    }

    /**
     * The catalog singleton is built with this activity only if no earlier caller created it.
     */
    private List<BusinessCard> getCards() {
        return BusinessCardCatalog.getInstance(getActivity()).getCards();
    }

    /**
     * Calls the controller's back handling first, then asks the activity to show the next screen
     * with a Back transition.
     */
    @Override
    public void navigateBack() {
        ESTApp.instance.uiController.onBack();
        getEstActivity().showYoutubeOrNext(false, 1, TransitionType.Back);
    }

    @Override
    public void unlockOrientation() {
        // Sets the activity to portrait orientation.
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
