/*
 * Hosts a three-page ViewPager for the referral section, with a custom tab bar above it: a code
 * page, the promotion page and a referrals page. The referral link and code are read from the
 * arguments before the pager adapter is built, because the adapter passes them into the first two
 * pages. The tab labels, the underline indicator and tab clicks stay in step through the pager.
 * Tab clicks call setCurrentItem, and each page selection recolors the labels. The title bar is
 * pushed below the top inset, and an optional tabNum argument picks the opening page.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.UnderlinePageIndicator;

import est.driver.ESTApp;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

import java.util.ArrayList;
import java.util.List;

public class ReferralNetFragment extends BaseFragment {
    private String refcodeUrl = null;
    private String refcode = null;
    private ViewPager viewPager;

    /**
     * Builds each page from its position. The count, the switch cases and the three tab labels
     * must agree, because any other position returns null.
     */
    public static class ReferralNetPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        private int count = 3;
        private String refcodeUrl;
        private String refcode;

        ReferralNetPagerAdapter(FragmentManager fm, String refcodeUrl, String refcode) {
            super(fm);
            this.refcodeUrl = refcodeUrl;
            this.refcode = refcode;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return ReferralFragment.create(refcodeUrl, refcode);
                case 1:
                    return PromotionFragment.newInstance(refcodeUrl, refcode);
                case 2:
                    return ReferralsFragment.newInstance2();

            }
            return null;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "Page "+position;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_referral_net, container, false);

        viewPager = view.findViewById(R.id.vpReferralNet);
        // A limit of 2 keeps both neighbours of any page alive, so with three pages all of them
        // stay created after the first display.
        viewPager.setOffscreenPageLimit(2);

        // Must run before the adapter is built, or the first two pages would get a null link and
        // code.
        readArguments();

        // The child fragment manager ties the pages to this fragment's lifecycle rather than the
        // activity's.
        ReferralNetPagerAdapter referralNetPagerAdapter = new ReferralNetPagerAdapter(getChildFragmentManager(), refcodeUrl, refcode);
        viewPager.setAdapter(referralNetPagerAdapter);

        final TextView txvActionBarTitle = view.findViewById(R.id.txvActionBarTitle);

        final TextView txvActions = view.findViewById(R.id.txvActions);
        final TextView txvPromotion = view.findViewById(R.id.txvPromotion);
        final TextView txvTaxiServices = view.findViewById(R.id.txvTaxiServices);
        final FrameLayout flActionBarTitle = view.findViewById(R.id.flActionBarTitle);
        final FrameLayout flActionMenuBarButton = view.findViewById(R.id.flActionMenuBarButton);
        final FrameLayout flTabActions = view.findViewById(R.id.flTabActions);
        final FrameLayout flTabPromotion = view.findViewById(R.id.flTabPromotion);
        final FrameLayout flTabTaxiServices = view.findViewById(R.id.flTabTaxiServices);

        flActionMenuBarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSideMenu();
            }
        });

        // The list order must match the page positions: index 0 is the first tab, 1 is the
        // promotion tab and 2 is the referrals tab. Both recolor loops cast each entry to
        // TextView.
        final List<View> tabViews = new ArrayList<>();
        tabViews.add(txvActions);
        tabViews.add(txvPromotion);
        tabViews.add(txvTaxiServices);

        Typeface robotoRegular = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        Typeface robotoItalic = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProItalic);
        txvActionBarTitle.setTypeface(robotoItalic);

        txvActions.setTypeface(robotoRegular);
        txvPromotion.setTypeface(robotoRegular);
        txvTaxiServices.setTypeface(robotoRegular);

        final UnderlinePageIndicator titlePageIndicator = (UnderlinePageIndicator)view.findViewById(R.id.titles);
        titlePageIndicator.setSelectedColor(getResources().getColor(R.color.color_side_menu_item_counter));
        titlePageIndicator.setBackgroundColor(getResources().getColor(R.color.settings_fragment_actionbar_background_color));
        // Binding the indicator to the pager lets it draw the underline under the current page.
        // Turning fades off keeps the underline visible.
        titlePageIndicator.setViewPager(viewPager);
        titlePageIndicator.setFades(false);

        // Page changes are observed through the indicator that was bound to the pager above. This
        // listener only recolors the labels.
        titlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // For example, selecting page 1 gives txvPromotion the active color and the other
                // two labels the inactive one.
                for(int i=0; i<tabViews.size(); i++) {
                    if (i == position) {
                        ((TextView) tabViews.get(i)).setTextColor(getResources().getColor(R.color.settings_fragment_actionbar_active_tab_text_color));
                    } else {
                        ((TextView) tabViews.get(i)).setTextColor(getResources().getColor(R.color.settings_fragment_actionbar_inactive_tab_text_color));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Syncs the indicator now, and the label colors in the loop below, with the page the pager
        // currently shows, since onPageSelected covers only later changes.
        titlePageIndicator.setCurrentItem(viewPager.getCurrentItem());

        for(int i=0; i<tabViews.size(); i++) {
            if (i == viewPager.getCurrentItem()) {
                ((TextView) tabViews.get(i)).setTextColor(getResources().getColor(R.color.settings_fragment_actionbar_active_tab_text_color));
            } else {
                ((TextView) tabViews.get(i)).setTextColor(getResources().getColor(R.color.settings_fragment_actionbar_inactive_tab_text_color));
            }
        }

        flTabActions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });

        flTabPromotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });

        flTabTaxiServices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
            }
        });

        // Shift the title and menu button down by the top inset
        int topInset = ESTApp.instance.mapController.getTopInset();
        ViewGroup.MarginLayoutParams title_mlp = (ViewGroup.MarginLayoutParams) flActionBarTitle.getLayoutParams();
        ViewGroup.MarginLayoutParams btn_menu_params = (ViewGroup.MarginLayoutParams) flActionMenuBarButton.getLayoutParams();
        // The params belong to freshly inflated views, so adding the inset here does not build up
        // across view recreations. The new margins take effect on the next layout pass.
        if (topInset != 0) {
            title_mlp.topMargin += topInset;
            btn_menu_params.topMargin += topInset;
        }

        // Runs last, after the listeners are attached, so choosing the page from the arguments
        // also updates the label colors.
        selectTabFromArguments();

        return view;
    }

    private void selectTab(int tabNum){
        viewPager.setCurrentItem(tabNum);
    }

    private void selectTabFromArguments() {
        Bundle args = getArguments();
        if (args != null){
            // getInt returns 0 for a missing key, so without tabNum the first page is shown.
            int tabNum = args.getInt("tabNum");
            selectTab(tabNum);
        }
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // These keys differ from the ones PromotionFragment reads. This fragment reads
            // refcodeURL and refcode and forwards the values to the pages.
            refcodeUrl = args.getString("refcodeURL");
            refcode = args.getString("refcode");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void unlockOrientation() {
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public BaseFragment newInstance() {
        return new ReferralNetFragment();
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
