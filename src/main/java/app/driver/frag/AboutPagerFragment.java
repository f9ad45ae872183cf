/*
 * Shows a three-tab about screen in a ViewPager, with a custom action bar title, a side-menu
 * button and three tab labels whose colors follow the selected page. When flag is false, the pager
 * uses the nested fixed three-page adapter. When flag is true, a MediaPagerAdapter can add pages,
 * and a page-change listener removes the last page once a backward swipe settles. Tab taps and the
 * "tabNum" argument both go through goToTab, which treats the last three pager positions as the
 * three tabs. Back opens the side drawer instead of leaving the screen.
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
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.UnderlineHiddenPageIndicator;

import est.driver.ESTActivity;
import est.driver.ESTApp;
import app.driver.common.MediaPagerAdapter;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

import java.util.ArrayList;

public class AboutPagerFragment extends BaseFragment {
	
	ViewPager pager;
	FrameLayout menuButtonFrame, titleFrame;

	/**
	 * Read in onCreateView and in the tab-color listener: false selects the fixed three-page
	 * adapter with direct position-to-tab mapping, true selects the MediaPagerAdapter path with
	 * end-relative mapping.
	 */
	private boolean flag = false;
	/**
	 * Created only on the flag-true path and stays null otherwise, so any code that uses it must
	 * first check flag.
	 */
	MediaPagerAdapter pagerAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Fixed adapter with exactly three pages: a web rules page, the feedback page and the about
	 * page, at positions 0, 1 and 2.
	 */
	public static class AboutPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

		ESTActivity activity = null;
		private static int PAGE_COUNT = 3;

		public AboutPagerAdapter(ESTActivity activity, androidx.fragment.app.FragmentManager fm) {
			super(fm);
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		@Override
		public Fragment getItem(int position) {

			switch (position) {
			case 0:

				// The web page address depends on whether the activity reports back as handled;
				// both branches pass the same create flags.
				if (activity.isBackHandled()) {
					return WebRulesFragment.create("https://news-portal.example/post/647?nh", false, true);
				}

				else {
					return WebRulesFragment.create("https://news-portal.example/post/684?nh", false, true);
				}
			case 1:  return new AboutFeedbackFragment();
			case 2:  return new AboutFragment();
			// Any position outside 0..2 returns null; getCount keeps the pager from asking for
			// such positions.
			default: return null;
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {

			// Returns "Page " followed by the zero-based index, for example "Page 2" for the about
			// page.
			return "Page " + position;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.f_about_pager, container, false);

		pager = (ViewPager) v.findViewById(R.id.vpPager);
		// With a limit of 2, the current page plus two on either side covers positions 0..2 from
		// any page, so all three fixed pages stay alive.
		pager.setOffscreenPageLimit(2);

		if (!flag) {
			pager.setAdapter(new AboutPagerAdapter(getEstActivity(), getChildFragmentManager()));
		} else {
			MediaPagerAdapter.PageListener listener = new MediaPagerAdapter.PageListener() {
				@Override
				public void onPageAdded(int position) {
					pager.setCurrentItem(position);
				}
			};

			pagerAdapter = new MediaPagerAdapter(getEstActivity(), 684L, listener, getChildFragmentManager());
			pager.setAdapter(pagerAdapter);
			pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				// lastPage holds the previous selection so backward moves can be detected;
				// pendingReset postpones the page removal until scrolling is idle.
				int lastPage = 0;
				private boolean pendingReset = false;

				@Override
				public void onPageSelected(int position) {
					System.out.println("fsdfsd");

					// moved back to a page before the last three
					if (position < pagerAdapter.getCount() - 3 && lastPage > position)
						pendingReset = true;

					// Updated after the check so the comparison uses the previous page, e.g. with
					// 5 pages, moving from 2 to 1 gives 1 < 2 and 2 > 1, so a reset is pending.
					lastPage = position;
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

					// drop the extra page once scrolling has settled
					if (state == ViewPager.SCROLL_STATE_IDLE && pendingReset) {
						pagerAdapter.removeLastPage();
						// Cleared right after removal so each backward move removes at most one
						// page.
						pendingReset = false;
					}

					System.out.println("fsdfsd");

				}
			});

		}

		final TextView title = (TextView) v.findViewById(R.id.actionBarTitle);
		final TextView tabTitle0 = (TextView) v.findViewById(R.id.tabTitle0);
		final TextView tabTitle1 = (TextView) v.findViewById(R.id.tabTitle1);
		final TextView tabTitle2 = (TextView) v.findViewById(R.id.tabTitle2);

		titleFrame = (FrameLayout) v.findViewById(R.id.actionBarTitleFrame);
		menuButtonFrame = (FrameLayout) v.findViewById(R.id.sideMenuActionBarButton);
		final FrameLayout tabTitleFrame0 = (FrameLayout) v.findViewById(R.id.tabTitleFrameL0);
		final FrameLayout tabTitleFrame1 = (FrameLayout) v.findViewById(R.id.tabTitleFrameL1);
		final FrameLayout tabTitleFrame2 = (FrameLayout) v.findViewById(R.id.tabTitleFrameL2);

		menuButtonFrame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSideMenu();
			}
		});

		final ArrayList<TextView> tabViews = new ArrayList<>();
		tabViews.add(tabTitle0);
		tabViews.add(tabTitle1);
		tabViews.add(tabTitle2);

		// Both typefaces come from the activity's font provider: italic for the action bar title,
		// regular for the three tab labels.
		Typeface typeFaceRegular = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
		Typeface typeFaceItalic = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProItalic);

		title.setTypeface(typeFaceItalic);
		tabTitle0.setTypeface(typeFaceRegular);
		tabTitle1.setTypeface(typeFaceRegular);
		tabTitle2.setTypeface(typeFaceRegular);

		UnderlineHiddenPageIndicator indicator = (UnderlineHiddenPageIndicator) v
				.findViewById(R.id.titles);

		indicator.setSelectedColor(getResources().getColor(R.color.color_side_menu_item_counter));
		indicator.setBackgroundColor(getResources().getColor(R.color.settings_fragment_actionbar_background_color));
		indicator.setViewPager(pager);
		indicator.setFades(false);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				int page = position;

				if (flag) {

					// Maps positions onto the last three pages, e.g. with 5 pages, position 3 is
					// tab 1, position 4 is tab 2, and positions 0..2 are all tab 0.
					if (pagerAdapter.getCount() - 2 == position)
						page = 1;

					else if (pagerAdapter.getCount() - 1 == position)
						page = 2;

					else
						page = 0;

				}

				// Only the tab matching page gets the active color; all the others get the
				// inactive color.
				for (int i = 0; i < tabViews.size(); i++) {
					if (i == page) {
						tabViews.get(i).setTextColor(
								getResources().getColor(R.color.settings_fragment_actionbar_active_tab_text_color));
					} else {
						tabViews.get(i).setTextColor(
								getResources().getColor(R.color.settings_fragment_actionbar_inactive_tab_text_color));
					}
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// The listener runs only on later changes, so the starting colors are set here directly
		// from the pager's raw current item, without the end-relative mapping.
		indicator.setCurrentItem(pager.getCurrentItem());
		for (int i = 0; i < tabViews.size(); i++) {
			if (i == pager.getCurrentItem()) {
				tabViews.get(i).setTextColor(
						getResources().getColor(R.color.settings_fragment_actionbar_active_tab_text_color));
			} else {
				tabViews.get(i).setTextColor(
						getResources().getColor(R.color.settings_fragment_actionbar_inactive_tab_text_color));
			}
		}

		tabTitleFrame0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToTab(0);
			}
		});

		tabTitleFrame1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToTab(1);
			}
		});

		tabTitleFrame2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToTab(2);
			}
		});

		// Runs after the adapter is attached, because goToTab reads the adapter's page count.
		selectTabFromArguments();

		return v;
	}

	private void goToTab(int num) {
		// Tabs map to the last three positions: with the fixed adapter the offset is 0, so tab n
		// is position n; with 5 pages, tab 1 is position 3.
		int offset = pager.getAdapter().getCount() - 3;
		pager.setCurrentItem(num + offset);
	}

	private void selectTabFromArguments() {
		Bundle args = getArguments();
		if (args != null) {
			// getInt returns 0 when the key is absent, so arguments without "tabNum" open the
			// first tab.
			int tabNum = args.getInt("tabNum");
			goToTab(tabNum);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public BaseFragment createInstance() {
		return null;
	}

	@Override
	public BaseFragment newInstance() {
		return new AboutPagerFragment();
	}

	@Override
	public void onMessageReceived(Message msg) {

		// No message types are handled, so every message is ignored.
		switch (msg.what) {

		default:
			break;
		}

	}

	@Override
	public void applyActionBarPadding() {
		// Scales the action bar height by the orientation factor and truncates the result, e.g. 56
		// × 0.5 gives 28.
		int pad = (int) ((double) getActionBarHeight() * getOrientationFactor());

		ViewGroup.MarginLayoutParams lpTitle = (ViewGroup.MarginLayoutParams) titleFrame.getLayoutParams();
		ViewGroup.MarginLayoutParams lpSideMenu = (ViewGroup.MarginLayoutParams) menuButtonFrame.getLayoutParams();
		// Adds to the existing top margins instead of setting them, so each call with a nonzero
		// pad moves both frames further down.
		if (pad != 0) {
			lpTitle.topMargin += pad;
			lpSideMenu.topMargin += pad;
		}
	}

	@Override
	public void unlockOrientation() {
		// Requests portrait orientation on the hosting activity.
		getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void navigateBack() {
		// Back opens the side menu after 50 ms, when it is closed.
		if (getEstActivity() != null && ESTApp.instance.navigator.drawerClosed)
			ESTApp.instance.navigator.openDrawerAfter(50);
	}

	@Override
	public boolean hasTopBar() {
		return true;
	}

}
