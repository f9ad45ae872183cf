/*
 * A ViewPager adapter over a mutable list of fragments. Titles come from BaseFragment.getTitle.
 * insertFragment and removeFragment notify the pager. Because getItemPosition always returns
 * POSITION_NONE, the pager rebuilds its pages after every notification.
 */
package est.driver.items;

import android.util.Log;

import androidx.fragment.app.Fragment;

import app.driver.frag.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentListAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    List<Fragment> fragments = new ArrayList<>();

    public FragmentListAdapter(androidx.fragment.app.FragmentManager fm) {
        super(fm);
    }

    /**
     * This does not notify the pager. ViewPager expects count changes to be announced, so callers
     * should call notifyDataSetChanged after adding.
     */
    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    public void insertFragment(Fragment fragment, int index) {
        fragments.add(index, fragment);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first fragment whose runtime class is exactly clazz; subclasses do not
     * match. Returning right after the removal keeps the cached size and the loop index valid.
     */
    public void removeFragment(Class clazz) {
        for (int i = 0, size = fragments.size(); i < size; i++) {
            Fragment f = fragments.get(i);
            if (f.getClass().equals(clazz)) {
                fragments.remove(i);
                notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public Fragment getItem(int i) {
        return (Fragment) fragments.get(i);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        try {
            return ((BaseFragment) fragments.get(position)).getTitle();
        } catch (Exception ex){
            Log.e("zzz", "", ex);
            return "";
        }
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE. Every existing page is treated as removed and is
        // rebuilt on each notifyDataSetChanged.
        return -2;
    }
}
