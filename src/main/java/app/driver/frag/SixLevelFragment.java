/*
 * Builds a six-tab referral screen from a ViewPager, filled by a private pager adapter and tied to
 * a TabLayout whose tab labels are restyled after binding and on resume. The factory
 * newInstance(boolean) stores a driverReferrals flag in the arguments. setupPages reads that flag
 * to decide whether tab one shows a referral list or a level-1 referral page. Back navigation
 * defers to the app's UI controller and may then open the drawer.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import est.driver.ESTApp;
import est.driver.frag.referral.ReferralFragment;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

import java.util.ArrayList;
import java.util.List;

public class SixLevelFragment extends BaseFragment {

    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    TabLayout tabLayout;

    /**
     * Use this factory rather than the no-argument newInstance, which sets no arguments and so
     * leaves isDriverReferrals false.
     */
    public static SixLevelFragment newInstance(boolean driverReferrals)
    {


        Bundle bundle = new Bundle();

        SixLevelFragment fragment = new SixLevelFragment();

        bundle.putBoolean("driverReferrals", driverReferrals);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.f_six_level, container, false);

        ImageView menuIcon = (ImageView) view.findViewById(R.id.imvMenuIcon);

        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ESTApp.instance.navigator.toggleDrawer();
            }
        });


        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Pages are set before setupWithViewPager so the tabs are created from the adapter's
        // titles. styleTabs follows so those tab views already exist.
        setupPages(viewPager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        styleTabs(tabLayout);

        return view;
    }

    /**
     * Walks the tab strip (child 0 of the TabLayout) and each tab's direct children. Only TextView
     * children change, and setTextSize(14) uses scaled pixels.
     */
    public void styleTabs(TabLayout tabLayout)
    {
        // Applies the light font to the text views inside each tab
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        Typeface fontLight = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(fontLight);
                    ((TextView) tabViewChild).setTextSize(14);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Styles the tabs again on every resume, not only when the view is first built.
        styleTabs(tabLayout);
    }

    /**
     * Reads the flag stored by newInstance(boolean). Without arguments the result is false.
     */
    private boolean isDriverReferrals()
    {
        Bundle args = getArguments();

        return args != null ? args.getBoolean("driverReferrals") : false;
    }

    private void setupPages(ViewPager viewPager) {

        // Uses the child fragment manager, so the pages are held by this fragment rather than by
        // the activity.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());

        // True only when the auth status is above 5 and the user and both referral lists are
        // present. The size() calls below depend on this being true first.
        boolean oldVersion = ESTApp.instance.authClient.getAuthStatus() > 5 && ESTApp.instance != null &&
                ESTApp.instance.user != null &&
                ESTApp.instance.user.referrals != null &&
                ESTApp.instance.user.outgoingReferrals != null;

        BaseFragment child = ReferralFragment.newInstance(1);

        // Checks the list the flag selects: outgoing referrals when driverReferrals is true,
        // incoming referrals otherwise. For example, flag true, status 6 and three outgoing
        // referrals give a ReferralListFragment for tab one. An empty outgoing list keeps the
        // ReferralFragment built with 1.
        boolean needShowOldRefList =

                oldVersion && ESTApp.instance != null &&
                        ESTApp.instance.user != null &&
                        (

                                (isDriverReferrals()
                                && ESTApp.instance.user.outgoingReferrals.size() > 0)

                                ||

                                (!isDriverReferrals()
                                && ESTApp.instance.user.referrals.size() > 0)

                        );

        if (needShowOldRefList)
            child = ReferralListFragment.newInstance(isDriverReferrals());

        // Tab order follows addPage order. Pages two to six each get a ReferralFragment built with
        // 2.
        adapter.addPage(child, "Уровень 1");
        adapter.addPage(ReferralFragment.newInstance(2), "Уровень 2");
        adapter.addPage(ReferralFragment.newInstance(2), "Уровень 3");
        adapter.addPage(ReferralFragment.newInstance(2), "Уровень 4");
        adapter.addPage(ReferralFragment.newInstance(2), "Уровень 5");
        adapter.addPage(ReferralFragment.newInstance(2), "Уровень 6");
        // Attached after all pages are added, because getCount reads the list size.
        viewPager.setAdapter(adapter);
    }

    @Override
    public void navigateBack() {

        ESTApp.instance.uiController.onBack();
        // Then opens the side menu after 50 ms, while attached and with the menu closed.
        if (getEstActivity() != null && ESTApp.instance.navigator.drawerClosed)
            ESTApp.instance.navigator.openDrawerAfter(50);
    }

    @Override
    public BaseFragment newInstance() {
        return new SixLevelFragment();
    }

    @Override
    public void unlockOrientation()
    {
        // Fixes this screen to portrait whenever it is called.
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Keeps fragments and titles as parallel lists filled by addPage, so position n gives both the
     * nth page and its tab title. getItem returns the prebuilt instance instead of creating one.
     */
    private static class TabPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        void addPage(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
