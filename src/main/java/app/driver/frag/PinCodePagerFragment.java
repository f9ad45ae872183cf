/*
 * Hosts a two-page pager in which page 0 shows a user profile and page 1 takes a PIN; a nested
 * adapter builds both pages from the profile passed in the arguments. The fragment is both the
 * adapter's profile callback and its back action. A loaded profile is pushed into the PIN page and
 * then moves the pager to page 1, while a page's back action moves it to page 0. Page switches use
 * a slower scroll that a delayed runnable resets after 330 ms.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import est.auth.Inner.model.UserProfile;
import est.driver.ESTApp;
import app.driver.common.Action;
import app.driver.common.ProfileCallback;
import app.driver.common.ViewPagerCustomDuration;
import est.driver.plus.R;

public class PinCodePagerFragment extends BaseFragment implements Action, ProfileCallback {

    ViewPagerCustomDuration pager;
    private PinCodePagerAdapter adapter;

    private int startPage = 0;

    private UserProfile previousProfile;

    private Handler handler;
    private Runnable switchRunnable;

    /**
     * The handler and the speed-restoring runnable are made here, before the view exists; the
     * runnable touches pager, so it may only run after onCreateView has assigned it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        switchRunnable = new Runnable() {
            @Override
            public void run() {
                pager.setScrollDuration(1.0, false);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_pincode_pager, container, false);

        // The cast is needed because setScrollDuration exists only on the custom pager type.
        pager = (ViewPagerCustomDuration) v.findViewById(R.id.vpPager);
        loadArguments();

        // loadArguments must run first so the adapter gets the passed profile; this fragment is
        // given as both the profile listener and the back listener.
        adapter = new PinCodePagerAdapter(previousProfile, this, this, getChildFragmentManager());

        pager.setAdapter(adapter);

        pager.setCurrentItem(startPage, true);

        // Registered after the start page is set, so that initial selection does not reach it;
        // only later page changes hide the search panel or focus the PIN field.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    hideSearchPanel();
                }

                if (position == 1) {
                    adapter.refreshSecondPage();
                }
            }
        });

        return v;
    }

    public int getStartPage() {
        return this.startPage;
    }

    /**
     * Reads the pager, so it is only valid after onCreateView.
     */
    public int getCurrentPage() {
        return pager.getCurrentItem();
    }

    private void loadArguments() {
        Bundle arguments = getArguments();

        if (arguments != null) {
            previousProfile = arguments.getParcelable("previousUserProfile");
        }

        // Starts on the profile page only when at least four profiles are saved; otherwise it
        // starts on PIN entry. ESTApp.instance must already be set when the view is created.
        startPage = ESTApp.instance.authClient.getProfiles().size() >= 4 ? 0 : 1;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns no fragment; its effect is asking the adapter to call createInstance on each page it
     * has instantiated.
     */
    @Override
    public BaseFragment createInstance() {
        if (adapter != null) {
            adapter.onPagesStopped();
        }

        return null;
    }

    @Override
    public BaseFragment newInstance() {
        return new PinCodePagerFragment();
    }

    @Override
    public void onMessageReceived(Message msg) {
        // No case is handled, so every message is ignored.
        switch (msg.what) {

            default: {
                // nothing
            }
        }
    }

    /**
     * Reached through the adapter after it has stored the profile and updated the PIN page, so
     * only the page switch is left to do here.
     */
    @Override
    public void onProfileLoaded(UserProfile profile) {

        goToPage(1);
    }


    @Override
    public void navigateBack() {
        // Back from the PIN page leaves the pager through the activity; back from the profile page
        // returns to the PIN page instead.
        if (pager.getCurrentItem() == 1) {
            getEstActivity().goBack();
        } else {
            goToPage(1);
        }
    }

    // Switches pages with a slower scroll, then restores the normal speed
    private void goToPage(int idx) {
        adapter.notifyDataSetChanged();
        pager.setScrollDuration(1.5, true);
        pager.setCurrentItem(idx, true);

        // About 330 ms later the runnable sets the duration back to 1.0 without animation; calling
        // goToPage again within that time posts a second restore.
        handler.postDelayed(switchRunnable, 330);
    }

    /**
     * Called by the adapter, which relays a page's back request; it shows the profile page.
     */
    @Override
    public void run() {
        goToPage(0);
    }

    public void onSecondPageShown() {
        adapter.onSecondPageShown();
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public boolean isSideMenuEnabled() {
        return false;
    }

    /**
     * FragmentPagerAdapter over exactly two pages; it keeps references to the live page fragments
     * and relays page events to the host through profileListener and backListener.
     */
    public static class PinCodePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter implements Action, ProfileCallback {

        private static int PAGE_COUNT = 2;
        BaseFragment firstPage;
        EnterPincodeFragment secondPage;

        private UserProfile profile;
        private ProfileCallback profileListener;
        private Action backListener;

        public PinCodePagerAdapter(UserProfile profile, ProfileCallback callback, Action backListener, androidx.fragment.app.FragmentManager fm) {
            super(fm);

            this.profile = profile;
            this.profileListener = callback;
            this.backListener = backListener;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment exists yet for the position;
         * positions other than 0 and 1 give null, but getCount keeps the pager within them.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {

                case 0: {
                    return UserProfileFragment.newInstance(this.profile, this);
                }

                case 1: {
                    return EnterPincodeFragment.newInstance(profile, this);
                }
            }

            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // super returns either a fragment already held by the FragmentManager, such as one
            // restored after recreation, or a new one from getItem, so capturing it here keeps
            // firstPage and secondPage set even when getItem is skipped.
            BaseFragment f = (BaseFragment) super.instantiateItem(container, position);

            switch (position) {

                case 0: {
                    firstPage = f;
                    break;
                }
                case 1: {
                    secondPage = (EnterPincodeFragment)f;
                    break;
                }
            }

            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "Page " + position;
        }

        public void refreshSecondPage() {

            if (this.secondPage != null) {
                this.secondPage.requestPasswordFocus();
            }
        }

        /**
         * Calls createInstance on each instantiated page, which is how the host's own
         * createInstance passes its teardown down to the pages.
         */
        public void onPagesStopped() {
            if (firstPage != null) {
                firstPage.createInstance();
            }

            if (secondPage != null) {
                secondPage.createInstance();
            }
        }

        @Override
        public void onProfileLoaded(UserProfile profile) {
            // A null profile keeps the stored one, yet the null is still passed to the PIN page
            // and to the host.
            if (profile != null) {
                this.profile = profile;
            }

            if (secondPage != null) {
                secondPage.updateProfile(profile);
            }

            if (profileListener != null) {
                profileListener.onProfileLoaded(profile);
            }
        }

        @Override
        public void run() {
            // Forwards a page's back request to the host, whose run switches to page 0.
            if (backListener != null) {
                backListener.run();
            }
        }

        public void onSecondPageShown() {
            if (secondPage != null) {
                secondPage.refreshPin();
            }
        }

    }
}
