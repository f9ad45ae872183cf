/*
 * Hosts a set of child slides in a ViewPager, with a title indicator and up to four bullet images
 * marking the shown slide. Subclasses fill the shared FragmentListAdapter in setupAdapter, and
 * initViews calls it before giving the adapter to the pager. The shown index lives in
 * currentSlide. It is read from the arguments on creation and written back into them on pause and
 * on copy, so a rebuilt instance opens on the same slide. Messages and menu attachment are passed
 * on to the child fragments, and a map slide can be put in front or removed while the screen runs.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.TitlePageIndicator;

import est.driver.items.FragmentListAdapter;
import est.driver.items.MenuAdapter2.MenuItem2;
import est.driver.plus.R;

abstract public class SlidesFragment extends BaseFragment {
	ViewPager viewPager;
	TitlePageIndicator indicator;
	FragmentListAdapter adapter;
	ImageView[] bullets = new ImageView[4]; 
	int currentSlide = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A missing arguments bundle throws here and the exception is swallowed, so the pager
			// starts on slide 0.
			currentSlide = getArguments().getInt("lastSelectedSlide", 0);
		} catch (Exception e) {}
	}
	
	void initViews(View view) {
		viewPager = (ViewPager) view.findViewById(R.id.vpSlides);
		// Keeps up to four pages on each side of the current one alive instead of destroying them.
		viewPager.setOffscreenPageLimit(4);
		adapter = new FragmentListAdapter(getChildFragmentManager());
		// This must run before setAdapter so the pager and indicator see the subclass's slides.
		// setCurrentItem then restores the saved position.
		setupAdapter();
		
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentSlide);
	
		bullets[0] = (ImageView)view.findViewById(R.id.ivSlideBullet1);
		bullets[1] = (ImageView)view.findViewById(R.id.ivSlideBullet2);
		bullets[2] = (ImageView)view.findViewById(R.id.ivSlideBullet3);
		bullets[3] = (ImageView)view.findViewById(R.id.ivSlideBullet4);
		updateBullets();
		
		indicator = (TitlePageIndicator)view.findViewById(R.id.vpiTitles);
		// The listener is registered on the indicator after setViewPager. Page selections then
		// update currentSlide and redraw the bullets.
		indicator.setViewPager(viewPager);
	
		ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentSlide = position;
				updateBullets();
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
				
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		};
		indicator.setOnPageChangeListener(listener);
		adapter.notifyDataSetChanged();
	}
	
	abstract void setupAdapter();
	
	/**
	 * Shows one bullet per slide, hides the rest and fills the one at currentSlide. For example,
	 * with three slides and currentSlide 1, bullet 1 is full, bullets 0 and 2 are empty, and
	 * bullet 3 is gone.
	 */
	void updateBullets() {
		int cnt = adapter.getCount(); 
		for (int i=0; i<bullets.length; i++) {
			bullets[i].setVisibility(i<cnt?View.VISIBLE:View.GONE);
		}
		for (int i=0; i<cnt; i++) {
			bullets[i].setImageResource(i==  currentSlide ? R.drawable.page_bullet_full : R.drawable.page_bullet_empty);
		}
	}
	
	@Override
	public void onMessageReceived(Message message) {
		// Before initViews there is no adapter, so the message is dropped.
		if (adapter == null) {
			return;
		}
		int cnt = adapter.getCount();
		for (int i=0; i<cnt; i++) {
			Fragment frag = adapter.getItem(i);
			if (frag instanceof app.driver.frag.BaseFragment) {
				((app.driver.frag.BaseFragment)frag).handleMessage(message);
			}
		}
	}
	
	@Override
	public BaseFragment createInstance() {
		return copyInstance();
	}
	
	@Override
	public void onAttachContext(Context context, MenuItem2 menuItem2) {
		super.onAttachContext(context, menuItem2);
		if (adapter == null) {
			return;
		}
		int cnt = adapter.getCount();
		for (int i=0; i<cnt; i++) {
			app.driver.frag.BaseFragment f = (app.driver.frag.BaseFragment)adapter.getItem(i);
			f.onItemsChanged(context, menuItem2);
		}
		
		final SharedPreferences prefs = getPreferences();
		// When mapSource is -1, a menu entry is added. It restores the stored oldMapSource, raised
		// to at least 0, puts a map slide back at index 0, refreshes the indicator and bullets,
		// and scrolls to that slide.
		if (prefs.getInt("mapSource", 0) == -1) {
			menuItem2.addItem(getEstActivity().getString(R.string.menu_map_on), R.drawable.m_map, new MenuItem2.Action() {
				@Override
				public void perform() {
					final SharedPreferences prefs = getPreferences();
					int src = prefs.getInt("oldMapSource", 0);
					if (src < 0) src = 0; 
					prefs.edit().putInt("mapSource", src).commit();
					adapter.insertFragment(new MapFragment2(), 0);
					indicator.notifyDataSetChanged();
					updateBullets();
					viewPager.setCurrentItem(0, true);
				}
			});
		}
	}

	/**
	 * The map slide's back button: one slide to the left, or back from the first slide.
	 */
	void showPreviousSlide() {
		int i = viewPager.getCurrentItem();
		if (i > 0) {
			viewPager.setCurrentItem(i - 1);
		} else {
			navigateBack();
		}
	}

	void removeMapSlide() {
		int i = viewPager.getCurrentItem();
		// The menu action above inserts the map slide at index 0. Stepping back one keeps the
		// pager on the slide that was being viewed once the map slide is gone, while index 0 stays
		// 0.
		if (i>0) {
			i--;
		}
		adapter.removeFragment(MapFragment2.class);
		indicator.notifyDataSetChanged();
		updateBullets();
		viewPager.setCurrentItem(i);
	}

	@Override
	public void onBeforeLoad() {
		// Leaves the screen only when the first slide is shown; on any other slide nothing
		// happens.
		if (viewPager.getCurrentItem()==0) {
			navigateBack();
		} 
	}

	@Override
	public int  getContentMode() {
		return 3;
	}

	@Override
	public BaseFragment copyInstance() {
		// Stores the shown slide in the arguments before copying, so the copy's onCreate reopens
		// it. Failures are swallowed and the copy is made anyway.
		try {
			Bundle args = getArguments();
			if (args == null) {
				args = new Bundle();
			}
			args.putInt("lastSelectedSlide", currentSlide);
			setArguments(args);
		} catch (Exception e) {}
		return super.copyInstance();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Same save as copyInstance, so a later rebuild from these arguments resumes on this
		// slide.
		try {
			Bundle args = getArguments();
			if (args == null) {
				args = new Bundle();
			}
			args.putInt("lastSelectedSlide", currentSlide);
			setArguments(args);
		} catch (Exception e) {}
	}

}
