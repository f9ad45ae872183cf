/*
 * Hosts a four-page ViewPager for a single account: order details, drivers, clients and history.
 * Above the pages are four tab title views and an underline indicator. Account and currency come
 * from the fragment arguments; they set the title and are passed to the history page. The
 * indicator's page listener recolours the tab titles when the page changes. The tab frames and the
 * "tabNum" argument both select a page through selectTab. Going back, either from the side menu
 * button or from navigateBack, loads the credit cards first. It then opens payment methods, or
 * falls back to backTarget when data is missing or the load fails.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.UnderlinePageIndicator;

import est.auth.Inner.model.APIError;
import est.auth.Responses.CreditCard;
import est.auth.callbacks.CreditCardCallback;
import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.json.DrvAccount;
import est.driver.json.DrvCurrency;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

import java.util.ArrayList;

public class AccountDetailsPagerFragment extends BaseFragment {

    /**
     * getCount and getItem must agree: PAGE_COUNT is 4 and getItem handles positions 0 to 3, so
     * adding a page means changing both, plus the four title views and tab frames in onCreateView.
     */
    public static class AccountPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        private static int PAGE_COUNT = 4;
        DrvAccount account = null;
        DrvCurrency currency = null;

        public AccountPagerAdapter(DrvAccount account, DrvCurrency currency, FragmentManager fm) {
            super(fm);
            this.account = account;
            this.currency = currency;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    return new OrderDetailsFragment();
                case 1:
                    return new AccountDriversFragment();
                case 2:
                    return new AccountClientsFragment();
                case 3:
                    // Only the history page gets the account and currency. The other pages are
                    // created without arguments.
                    return AccountHistoryFragment.newInstance(account, currency);
            }

            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab text on screen comes from the tabTitle views in the layout, not from this
            // method.
            return "Page " + position;
        }
    }

    private DrvAccount account = null;
    private DrvCurrency currency = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    TextView titleText;
    FrameLayout actionBarTitleFrame;
    FrameLayout sideMenuButton;
    FrameLayout questionButton;

    ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_accountdetails_pager, container, false);

        titleText = (TextView) v.findViewById(R.id.actionBarTitle);
        TextView title0 = (TextView) v.findViewById(R.id.tabTitle0);
        TextView title1 = (TextView) v.findViewById(R.id.tabTitle1);
        TextView title2 = (TextView) v.findViewById(R.id.tabTitle2);
        TextView title3 = (TextView) v.findViewById(R.id.tabTitle3);
        TextView questionText = (TextView) v.findViewById(R.id.tvActionBarQuestion);

        actionBarTitleFrame = (FrameLayout) v.findViewById(R.id.actionBarTitleFrame);
        sideMenuButton = (FrameLayout) v.findViewById(R.id.sideMenuActionBarButton);
        questionButton = (FrameLayout) v.findViewById(R.id.actionBarQuestionButton);
        FrameLayout titleFrame0 = (FrameLayout) v.findViewById(R.id.tabTitleFrameL0);
        FrameLayout titleFrame1 = (FrameLayout) v.findViewById(R.id.tabTitleFrameL1);
        FrameLayout titleFrame2 = (FrameLayout) v.findViewById(R.id.tabTitleFrameL2);
        FrameLayout titleFrame3 = (FrameLayout) v.findViewById(R.id.tabTitleFrameL3);


        // When arguments exist, they must carry an "account", because its number is read straight
        // away to build the title.
        Bundle bundle = getArguments();
        if (bundle != null) {
            account = bundle.getParcelable("account");
            currency = bundle.getParcelable("currency");
            titleText.setText("СЧЕТ № " + account.getNumber());
        }

        pager = (ViewPager) v.findViewById(R.id.vpPager);
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        AccountPagerAdapter adapter = new AccountPagerAdapter(account, currency, getChildFragmentManager());

        pager.setAdapter(adapter);

        // The side menu button acts as back here, so it leads into the card loading done by
        // navigateBack.
        sideMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });


        // The list order must match the page positions, because onPageSelected compares each index
        // with the selected position.
        final ArrayList<TextView> titles = new ArrayList<>();
        titles.add(title0);
        titles.add(title1);
        titles.add(title2);
        titles.add(title3);

        FontProvider fp = getEstActivity().getFontProvider();

        Typeface tfLight = fp.getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        Typeface tfRegular = fp.getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        fp.getTypeface(FontProvider.FontFace.PFSquareSansProItalic);

        titleText.setTypeface(tfLight);
        title0.setTypeface(tfLight);
        title1.setTypeface(tfLight);
        title2.setTypeface(tfLight);
        title3.setTypeface(tfLight);
        questionText.setTypeface(tfRegular);

        UnderlinePageIndicator titleIndicator = (UnderlinePageIndicator)v.findViewById(R.id.titles);
        titleIndicator.setSelectedColor(getResources().getColor(R.color.color_side_menu_item_counter));
        titleIndicator.setBackgroundColor(getResources().getColor(R.color.color_side_menu_background));

        // The pager is attached to the indicator first. Page changes are then observed through the
        // indicator's own listener, set below.
        titleIndicator.setViewPager(pager);
        titleIndicator.setFades(false);
        titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int position) {
                // For example, when position 2 is selected, title2 gets the active colour and
                // titles 0, 1 and 3 get the inactive colour.
                for (int i=0; i< titles.size(); ++i) {
                    if (i==position) {
                        titles.get(i).setTextColor(getResources().getColor(R.color.settings_fragment_actionbar_active_tab_text_color));
                    } else {
                        titles.get(i).setTextColor(getResources().getColor(R.color.settings_fragment_actionbar_inactive_tab_text_color));
                    }
                }
            }
        });

        titleIndicator.setCurrentItem(pager.getCurrentItem());

        // Sets the starting colours directly, because onPageSelected is not called for the page
        // that is already showing.
        for (int i=0; i< titles.size(); ++i) {
            if (i==pager.getCurrentItem()) {
                titles.get(i).setTextColor(getResources().getColor(R.color.settings_fragment_actionbar_active_tab_text_color));
            } else {
                titles.get(i).setTextColor(getResources().getColor(R.color.settings_fragment_actionbar_inactive_tab_text_color));
            }
        }

        questionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentItem = pager.getCurrentItem();
                // Passes the account, the currency and the current tab index to the web cards
                // screen.
                getEstActivity().showWebCards("https://help.example/post/669/?nh", account, currency, currentItem, TransitionType.Next);
            }
        });

        titleFrame0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });
        titleFrame1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });
        titleFrame2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
            }
        });
        titleFrame3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(3);
            }
        });

        // Runs after the listeners are registered, so moving to a page other than the current one
        // goes through onPageSelected and recolours the titles.
        selectTabFromArguments();

        return v;
    }

    private void selectTab(int tabNum) {
        pager.setCurrentItem(tabNum);
    }

    private void selectTabFromArguments() {

        Bundle bundle = getArguments();

        if (bundle != null) {
            // getInt returns 0 when "tabNum" is missing, which leaves the first page selected.
            int targetItem = bundle.getInt("tabNum");
            selectTab(targetItem);
        }

    }

    private void loadCardsAndOpenPayment() {

        // Each link in the chain from the application down to driverData is checked, and if any is
        // missing the screen goes straight back to backTarget.
        if (ESTApp.instance == null || ESTApp.instance.user == null || ESTApp.instance.user.driverState == null || ESTApp.instance.user.driverState.driverData == null) {
            getEstActivity().showFragmentOrBack(backTarget, TransitionType.Back);
            return;
        }

        ArrayList fond = ESTApp.instance.user.driverState.driverData.getAccounts();
        ArrayList login = ESTApp.instance.user.driverState.driverData.getCurrencies();

        // When funds or logins are empty, it returns to the previous screen.
        if (fond != null && fond.size()>0 && login != null && login.size()>0) {
            // The card load is asynchronous. On success it opens payment methods with the
            // accounts, currencies, the loaded cards and this account; on error it returns to
            // backTarget.
            ESTApp.instance.authClient.loadCreditCards(new CreditCardCallback() {

                @Override
                public void onLoaded(ArrayList<CreditCard> cards) {
                    getEstActivity().showPaymentMethodsFor(fond, login, cards, account, TransitionType.Back);
                }

                @Override
                public void onError(APIError error) {
                    getEstActivity().showFragmentOrBack(backTarget, TransitionType.Back);
                }
            });
        } else {
            getEstActivity().showFragmentOrBack(backTarget, TransitionType.Back);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public BaseFragment newInstance() {
        return new AccountDetailsPagerFragment();
    }

    @Override
    public void unlockOrientation() {
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onMessageReceived(Message msg) {
        int what = msg.what;
    }


    @Override
    public void applyActionBarPadding() {

        // The action bar height is scaled by the orientation factor and truncated to an int; for
        // example, a height of 50 with a factor of 0.5 gives 25.
        int ph = (int)(((double)getActionBarHeight())*getOrientationFactor());

        ViewGroup.MarginLayoutParams lpf = (ViewGroup.MarginLayoutParams)actionBarTitleFrame.getLayoutParams();
        ViewGroup.MarginLayoutParams lph = (ViewGroup.MarginLayoutParams)sideMenuButton.getLayoutParams();
        ViewGroup.MarginLayoutParams lpq = (ViewGroup.MarginLayoutParams)questionButton.getLayoutParams();

        // The offset is added to the existing top margins, not assigned, so each call pushes the
        // title, side menu button and question button down by another ph.
        if (ph != 0) {
            lpf.topMargin += ph;
            lph.topMargin += ph;
            lpq.topMargin += ph;
        }
    }

    @Override
    public void navigateBack() {
        // Back does not leave the screen directly; it first goes through the card load, which
        // chooses where to go next.
        loadCardsAndOpenPayment();
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

}
