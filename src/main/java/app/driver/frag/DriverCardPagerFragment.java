/*
 * Hosts a three-page swipeable card (pages 0, 1 and 2 from the adapter) under a tab strip of three
 * labels, an underline indicator and a side-menu button. onCreateView builds the pager, wires tab
 * taps and active-label colouring, and jumps to the tab named by the "tabNum" argument. It then
 * sets three flags from auth, user and organization state, one of them through an asynchronous
 * driver-info load. Those flags drive a repeating timer whose task fades the matching indicator
 * images in and out every two seconds. onResume restarts that timer and onPause cancels it.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.UnderlinePageIndicator;

import est.auth.Inner.model.APIError;
import est.auth.callbacks.ResultFlagsCallback;
import est.driver.ESTApp;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DriverCardPagerFragment extends BaseFragment {

    /**
     * Supplies the three pages and remembers the fragment instance actually placed at each
     * position, so refreshAdapter can reach page 1.
     */
    public static class CardPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        /**
         * Must stay equal to the number of cases in getItem and to the three tab labels built in
         * onCreateView.
         */
        private static int PAGE_COUNT = 3;
        /**
         * Filled in instantiateItem, not getItem, because FragmentPagerAdapter reuses a fragment
         * already held by the FragmentManager without calling getItem, so only instantiateItem
         * sees every instance shown.
         */
        BaseFragment firstTab, secondTab, thirdTab;

        public CardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        /**
         * Does nothing until page 1 has been instantiated; the instanceof test also rejects null.
         */
        public void refreshSecondTab() {
            if (secondTab != null && secondTab instanceof AboutCarFragment)
                ((AboutCarFragment) secondTab).refreshAdapters();
        }

        /**
         * Called only for a position with no existing fragment in the child FragmentManager;
         * getCount keeps position within 0 to 2.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new DriverCardAboutMeFragment();

                case 1:
                    return AboutCarFragment.newInstance2();

                case 2:
                    return new DriverDocumentsFragment();
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cast requires every page fragment to be a BaseFragment.
            BaseFragment createdFragment = (BaseFragment) super.instantiateItem(container, position);
            // save the appropriate reference depending on position
            switch (position) {
                case 0:
                    firstTab = createdFragment;
                    break;
                case 1:
                    secondTab = createdFragment;
                    break;
                case 2:
                    thirdTab = createdFragment;
                    break;
            }
            return createdFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "Page " + position;
        }

    }

    public static int startMode;
    ViewPager viewPager;
    CardPagerAdapter adapter;
    FrameLayout titleFrame;
    FrameLayout sideMenuButtonFrame;
    FrameLayout changeButtonFrame;
    ImageView carsIndicator;
    ImageView docsIndicator;
    ImageView meIndicator;

    /**
     * Read by BlinkTask on every tick, so a change made here or in the driver-info callback shows
     * within two seconds.
     */
    boolean showMeIndicator = false;
    boolean showCarsIndicator = false;
    boolean showDocsIndicator = false;

    /**
     * Replaced on each restartBlinkTimer call; its task runs on the Timer's own background thread.
     */
    private Timer blinkTimer;
    private BlinkTask blinkTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_drivercard_pager, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.vpPager);
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        adapter = new CardPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        final TextView title = (TextView) rootView.findViewById(R.id.actionBarTitle);
        final TextView changeButton = (TextView) rootView.findViewById(R.id.actionBarChangeButton);
        TextView pageTitleL0 = (TextView) rootView.findViewById(R.id.tabTitle0);
        TextView pageTitleL1 = (TextView) rootView.findViewById(R.id.tabTitle1);
        TextView pageTitleL2 = (TextView) rootView.findViewById(R.id.tabTitle2);
        titleFrame = (FrameLayout) rootView.findViewById(R.id.actionBarTitleFrame);
        sideMenuButtonFrame = (FrameLayout) rootView.findViewById(R.id.sideMenuActionBarButton);
        changeButtonFrame = (FrameLayout) rootView.findViewById(R.id.actionBarChangeButtonFrame);
        FrameLayout pageTitleFrameL0 = (FrameLayout) rootView.findViewById(R.id.tabTitleFrameL0);
        FrameLayout pageTitleFrameL1 = (FrameLayout) rootView.findViewById(R.id.tabTitleFrameL1);
        FrameLayout pageTitleFrameL2 = (FrameLayout) rootView.findViewById(R.id.tabTitleFrameL2);

        carsIndicator = (ImageView) rootView.findViewById(R.id.ivIndicatorCars);
        docsIndicator = (ImageView) rootView.findViewById(R.id.ivIndicatorDocs);
        meIndicator = (ImageView) rootView.findViewById(R.id.ivIndicatorMe);

        sideMenuButtonFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSideMenu();
            }
        });

        // List index equals pager position, which lets the page listener colour labels by index.
        final ArrayList<TextView> pageTitles = new ArrayList<>();

        pageTitles.add(pageTitleL0);
        pageTitles.add(pageTitleL1);
        pageTitles.add(pageTitleL2);
        Typeface fontRegular = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        title.setTypeface(getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProItalic));
        changeButton.setTypeface(fontRegular);
        pageTitleL0.setTypeface(fontRegular);
        pageTitleL1.setTypeface(fontRegular);
        pageTitleL2.setTypeface(fontRegular);
        // setViewPager makes the indicator the pager's page listener, so page callbacks are
        // registered on the indicator, which forwards them, rather than on viewPager.
        final UnderlinePageIndicator titles = (UnderlinePageIndicator) rootView.findViewById(R.id.titles);
        titles.setSelectedColor(getResources().getColor(R.color.color_side_menu_item_counter));
        titles.setBackgroundColor(getResources().getColor(R.color.settings_fragment_actionbar_background_color));
        titles.setViewPager(viewPager);
        titles.setFades(false);

        titles.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Example: selecting position 1 gives label 1 the active colour and labels 0 and 2
                // the inactive colour.
                for (int i = 0; i < pageTitles.size(); i++) {
                    if (i == position) {
                        pageTitles.get(i).setTextColor(getResources().getColor(R.color.settings_fragment_actionbar_active_tab_text_color));
                    } else {
                        pageTitles.get(i).setTextColor(getResources().getColor(R.color.settings_fragment_actionbar_inactive_tab_text_color));
                    }
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

        });

        titles.setCurrentItem(viewPager.getCurrentItem());


        // onPageSelected fires only on a change, so the starting page's label is coloured here
        // once.
        for (int i = 0; i < pageTitles.size(); i++) {
            if (i == viewPager.getCurrentItem()) {
                pageTitles.get(i).setTextColor(getResources().getColor(R.color.settings_fragment_actionbar_active_tab_text_color));
            } else {
                pageTitles.get(i).setTextColor(getResources().getColor(R.color.settings_fragment_actionbar_inactive_tab_text_color));
            }
        }

        pageTitleFrameL0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });

        pageTitleFrameL1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });

        pageTitleFrameL2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
            }
        });

        // Runs after the page listener is attached, so a jump to another tab also recolours the
        // labels.
        selectTabFromArguments();

        // The me indicator is hidden only when the user is logged in, the about-me card is not yet
        // shown and the auth status is at least 7; with auth status 5 it shows. It is also hidden
        // when the app or auth client is missing.
        if (ESTApp.instance != null && ESTApp.instance.authClient != null) {
            int access_level = ESTApp.instance.getAuthClient().getAuthStatus();
            if (ESTApp.instance.authClient.isLoggedIn() && !(ESTApp.instance.apiClient.isAboutMeCardShown()) && access_level >= 7) {
                showMeIndicator = false;
            } else showMeIndicator = true;
        } else {
            showMeIndicator = false;
        }

        // The cars indicator shows only when the user's car list exists but holds zero cars and
        // the organization controller is connected.
        if (getUser() != null && getUser().carList != null && getUser().carList.getCars().size() == 0 && ESTApp.instance.organizationController != null && ESTApp.instance.organizationController.isConnected()) {
            showCarsIndicator = true;
        } else {
            showCarsIndicator = false;
        }


        // The driver info load runs only with a connected organization, driver data present and a
        // driver id other than 0; any other case leaves the docs indicator hidden.
        if (ESTApp.instance.organizationController != null && ESTApp.instance.organizationController.isConnected() && ESTApp.instance.user != null && ESTApp.instance.user.driverState.driverData != null && (ESTApp.instance.user.driverState.driverData.getDriverId() != 0)) {

            Long driver_id = ESTApp.instance.user.driverState.driverData.getDriverId();
            ESTApp.instance.authClient.loadDriverInfo(driver_id, new ResultFlagsCallback() {
                @Override
                public void onStart() {
                    // Hidden while the load is in progress; any result then sets the flag, and an
                    // error leaves it as it was.
                    showDocsIndicator = false;
                }

                @Override
                public void onResult(boolean isPassportOk, boolean isLicenseOk) {
                    showDocsIndicator = true;
                }

                @Override
                public void onError(APIError apiError) {

                }
            });
        } else {
            showDocsIndicator = false;
        }

        // Runs again in onResume; restartBlinkTimer cancels the previous timer, so two timers
        // don't run together.
        restartBlinkTimer();
        return rootView;
    }

    /**
     * Forwards to the adapter's page-1 refresh; safe to call before onCreateView because of the
     * null check.
     */
    public void refreshAdapter() {
        if (adapter != null) adapter.refreshSecondTab();
    }

    private void selectTab(int tab) {
        viewPager.setCurrentItem(tab);
    }

    @Override
    public void applyActionBarPadding() {
        final int actionBarPadding;
        // The padding is the action bar height times the orientation factor, both taken from
        // BaseFragment.
        actionBarPadding = (int) (getActionBarHeight() * getOrientationFactor());
        MarginLayoutParams titleParams = (MarginLayoutParams) titleFrame.getLayoutParams();
        MarginLayoutParams sideMenuImageParams = (MarginLayoutParams) sideMenuButtonFrame.getLayoutParams();
        MarginLayoutParams rightChangeParams = (MarginLayoutParams) changeButtonFrame.getLayoutParams();
        // Margins are added to, not set, so each call shifts the three frames down by the padding
        // again.
        if (!(actionBarPadding == 0)) {
            titleParams.topMargin += actionBarPadding;
            sideMenuImageParams.topMargin += actionBarPadding;
            rightChangeParams.topMargin += actionBarPadding;
        }
    }

    private void selectTabFromArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // getInt returns 0 when "tabNum" is absent, so the bundle then selects the first tab.
            int tab = args.getInt("tabNum");
            selectTab(tab);
        }
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        restartBlinkTimer();
    }

    @Override
    public BaseFragment newInstance() {
        return new DriverCardPagerFragment();
    }

    @Override
    public void unlockOrientation() {
        // Locks the hosting activity to portrait.
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onMessageReceived(Message message) {
        int what = message.what;
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    /**
     * Back opens the side menu after 50 ms, when it is closed; otherwise it has no effect.
     */
    @Override
    public void navigateBack() {
        if (getEstActivity() != null) {
            // The 50 ms delay is passed to the navigator's openDrawerAfter.
            if (ESTApp.instance.navigator.drawerClosed) {
                ESTApp.instance.navigator.openDrawerAfter(50);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume always recreated the timer, so blinkTimer is non-null when this runs.
        stopBlinkTimer();
    }

    protected void restartBlinkTimer() {
        if (blinkTimer != null) {
            blinkTimer.cancel();
        }
        blinkTimer = new Timer();
        blinkTask = new BlinkTask();
        // The first tick runs immediately, then one every 2000 ms, each restarting the blink
        // animation.
        blinkTimer.schedule(blinkTask, 0L, 2000L);

    }

    private void stopBlinkTimer() {
        // Cancelling stops future ticks; purge drops cancelled tasks from the timer's queue.
        blinkTimer.cancel();
        blinkTimer.purge();
        // Only the cars and docs indicators are hidden here; the me indicator keeps its last
        // visibility.
        carsIndicator.setVisibility(View.INVISIBLE);
        docsIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Each tick posts its work through runOnUi because views may only be changed on the main
     * thread, not the Timer thread.
     */
    class BlinkTask extends TimerTask {
        @Override
        public void run() {
            runOnUi(new Runnable() {

                @Override
                public void run() {

                    // Each indicator is made visible and blinked when its flag is set, otherwise
                    // hidden, so a flag cleared between ticks hides its image at the next tick.
                    if (showMeIndicator) {
                        meIndicator.setVisibility(View.VISIBLE);
                        blinkView(getOuter().meIndicator);
                    } else {
                        meIndicator.setVisibility(View.INVISIBLE);
                    }

                    if (showCarsIndicator) {
                        carsIndicator.setVisibility(View.VISIBLE);
                        blinkView(getOuter().carsIndicator);
                    } else {
                        carsIndicator.setVisibility(View.INVISIBLE);
                    }

                    if (showDocsIndicator) {
                        docsIndicator.setVisibility(View.VISIBLE);
                        blinkView(getOuter().docsIndicator);
                    } else {
                        docsIndicator.setVisibility(View.INVISIBLE);
                    }

                }
            });
        }

        /**
         * Timeline per two-second tick: fade in from 0 to 400 ms, stay fully visible, fade out
         * from 1400 to 1800 ms, then stay invisible for about 200 ms before the next tick.
         */
        private void blinkView(ImageView iv) {
            AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
            AlphaAnimation b = new AlphaAnimation(1.0f, 0.0f);

            a.setDuration(400);
            a.setFillAfter(true);
            b.setDuration(400);
            b.setFillAfter(true);
            // a has no start offset, so b starts at 1400 ms.
            b.setStartOffset(a.getStartOffset() + 1400);

            // true makes the two alpha animations share one interpolator; fillAfter keeps the
            // image at alpha 0 after the set ends.
            AnimationSet as = new AnimationSet(true);
            as.setFillAfter(true);
            as.addAnimation(a);
            as.addAnimation(b);

            // Clears the previous tick's animation before the new set is attached.
            iv.clearAnimation();
            iv.setAnimation(as);
        }

        /**
         * Returns the enclosing fragment so the task reads its indicator fields.
         */
        final DriverCardPagerFragment getOuter() {
            return DriverCardPagerFragment.this;
        }
    }

}
