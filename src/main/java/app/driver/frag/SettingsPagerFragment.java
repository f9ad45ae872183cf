/*
 * Hosts the settings screen as a ViewPager of four child pages (sound, system, orders, profiles)
 * under a row of four custom tab labels and an underline indicator. onCreateView connects the
 * pager to its adapter through the child fragment manager and colors the current page's label
 * active and the others inactive. The indicator's page listener keeps that coloring in step. A tap
 * on a tab frame, or a "tabNum" argument, moves the pager. applyActionBarPadding shifts the title
 * frame and the side menu button down by the scaled action bar height.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.UnderlinePageIndicator;

import est.driver.ESTApp;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Контейнер для страниц настроек
 */
public class SettingsPagerFragment extends BaseFragment {
    /**
     * Returns a fresh instance with no arguments, so selectTabFromArguments leaves the pager on
     * its first page.
     */
    @Override
    public BaseFragment newInstance() {
        BaseFragment f = new SettingsPagerFragment();
        return f;
    }

    ViewPager pager;
    FrameLayout actionBarTitleFrame;
    FrameLayout sideMenuButton;


    /**
     * FragmentPagerAdapter calls getItem only when the fragment manager does not already hold that
     * page's fragment, so each call builds a new page fragment.
     */
    public static class SettingsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public SettingsPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        /**
         * Must match the cases in getItem and the four tab labels and frames wired in
         * onCreateView.
         */
        private static int TAB_COUNT = 4;

        @Override
        public int getCount() {
            return TAB_COUNT;
        }


        @Override
        public Fragment getItem(int position) {
            // Positions follow the tab order: 0 sound, 1 system, 2 orders, 3 profiles. The pager
            // only asks for positions below the count of 4, so the default branch is not reached.
            switch (position) {
                case 0:
                    return new SoundSettingsFragment();
                case 1:
                    return new SystemSettingsFragment();
                case 2:
                    return new OrdersFragment();
                case 3:
                    return new ProfilesFragment();
                default:
                    return null;
            }
        }
        @Override
        public CharSequence getPageTitle(int position) {
            // Returns "Page " plus the index, for example "Page 2"; the tab labels set up in
            // onCreateView get no text from here.
            return "Page " + position;

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_settings_pager, container, false);

        pager = (ViewPager) view.findViewById(R.id.vpPager);
        // Using the child fragment manager nests the page fragments in this fragment, so their
        // lifecycle follows this fragment's lifecycle.
        pager.setAdapter(new SettingsPagerAdapter(getChildFragmentManager()));

        final TextView actionBarTitle = (TextView) view.findViewById(R.id.actionBarTitle);
        final TextView tabTitle0 = (TextView) view.findViewById(R.id.tabTitle0);
        final TextView tabTitle1 = (TextView) view.findViewById(R.id.tabTitle1);
        final TextView tabTitle2 = (TextView) view.findViewById(R.id.tabTitle2);
        final TextView tabTitle3 = (TextView) view.findViewById(R.id.tabTitle3);
        actionBarTitleFrame = (FrameLayout) view.findViewById(R.id.actionBarTitleFrame);
        sideMenuButton = (FrameLayout) view.findViewById(R.id.sideMenuActionBarButton);
        FrameLayout tabTitleFrame0 = (FrameLayout) view.findViewById(R.id.tabTitleFrameL0);
        FrameLayout tabTitleFrame1 = (FrameLayout) view.findViewById(R.id.tabTitleFrameL1);
        FrameLayout tabTitleFrame2 = (FrameLayout) view.findViewById(R.id.tabTitleFrameL2);
        FrameLayout tabTitleFrame3 = (FrameLayout) view.findViewById(R.id.tabTitleFrameL3);

        sideMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSideMenu();
            }
        });

        // Tab labels are stored in page order, so list index i matches pager position i in both
        // coloring loops.
        final List<TextView> tabViews = new ArrayList<>();
        tabViews.add(tabTitle0);
        tabViews.add(tabTitle1);
        tabViews.add(tabTitle2);
        tabViews.add(tabTitle3);

        final Typeface fontRegular = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        final Typeface fontItalic = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProItalic);

        actionBarTitle.setTypeface(fontItalic);

        tabTitle0.setTypeface(fontRegular);
        tabTitle1.setTypeface(fontRegular);
        tabTitle2.setTypeface(fontRegular);
        tabTitle3.setTypeface(fontRegular);

        UnderlinePageIndicator pageIndicator = (UnderlinePageIndicator) view.findViewById(R.id.titles);
        pageIndicator.setSelectedColor(getResources().getColor(R.color.color_side_menu_item_counter));
        pageIndicator.setBackgroundColor(getResources().getColor(R.color.settings_fragment_actionbar_background_color));
        // Once attached, the indicator acts as the pager's page listener and forwards events. That
        // is why the listener is set on the indicator below and not on the pager.
        pageIndicator.setViewPager(pager);
        pageIndicator.setFades(false);
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}
            @Override
            public void onPageSelected(int selectedTabNum) {

                // Recolors every label: the selected index gets the active color and the rest get
                // the inactive color. For example, selecting page 2 makes labels 0, 1 and 3
                // inactive.
                for (int i = 0; i < tabViews.size(); ++i) {
                    if (i == selectedTabNum) {
                        tabViews.get(i).setTextColor(getResources().getColor(R.color.settings_fragment_actionbar_active_tab_text_color));
                    } else {
                        tabViews.get(i).setTextColor(getResources().getColor(R.color.settings_fragment_actionbar_inactive_tab_text_color));
                    }
                }
            }
            @Override
            public void onPageScrollStateChanged(int i) {}
        });

        // Syncs the indicator with the pager's current page, then colors the labels for that page
        // directly, without waiting for a selection event.
        pageIndicator.setCurrentItem(pager.getCurrentItem());
        for (int i = 0; i < tabViews.size(); ++i) {
            if (i == pager.getCurrentItem()) {
                tabViews.get(i).setTextColor(getResources().getColor(R.color.settings_fragment_actionbar_active_tab_text_color));
            } else {
                tabViews.get(i).setTextColor(getResources().getColor(R.color.settings_fragment_actionbar_inactive_tab_text_color));
            }
        }

        // Each frame only moves the pager; the resulting selection reaches the indicator's
        // listener, which recolors the labels.
        tabTitleFrame0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(0);
            }
        });
        tabTitleFrame1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
            }
        });
        tabTitleFrame2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(2);
            }
        });
        tabTitleFrame3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(3);
            }
        });

        // Runs last, after the listener is attached, so a tab chosen by argument also recolors the
        // labels.
        selectTabFromArguments();
        return view;
    }

    private void selectTab(int num) {
        pager.setCurrentItem(num);
    }

    /**
     * getInt returns 0 when "tabNum" is absent, so arguments without it open the first tab.
     * ViewPager clamps a value outside 0 to 3 to the nearest valid page.
     */
    private void selectTabFromArguments() {
        Bundle args = getArguments();
        if (args != null) {
            int tabNum = args.getInt("tabNum");
            selectTab(tabNum);
        }
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public void navigateBack() {
        // Back opens the side menu after 50 ms, when it is closed.
        if (getEstActivity() != null && ESTApp.instance.navigator.drawerClosed) {
            ESTApp.instance.navigator.openDrawerAfter(50);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void applyActionBarPadding() {
        // The top offset is the action bar height times the orientation factor, truncated to an
        // int; for example, 56 times 1.5 gives 84. Both top margins are increased rather than set,
        // so each call adds the offset again, and a zero result leaves them unchanged.
        double heightF = (double) getActionBarHeight() * getOrientationFactor();
        int heightI = (int) heightF;
        ViewGroup.MarginLayoutParams flp = (ViewGroup.MarginLayoutParams) actionBarTitleFrame.getLayoutParams();
        ViewGroup.MarginLayoutParams smlp = (ViewGroup.MarginLayoutParams) sideMenuButton.getLayoutParams();
        if (heightI != 0) {
            flp.topMargin += heightI;
            smlp.topMargin += heightI;
        }
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public void onMessageReceived(Message msg) {
        int msgId = msg.what;

    }

}
