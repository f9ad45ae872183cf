/*
 * Pager adapter that shows a chain of media pages followed by two fixed pages, feedback and then
 * about. It starts with one page for baseId. Clicking a post on any media page records the clicked
 * position on the current last page and appends a page for that post's id; removeLastPage pops the
 * last page. getItemPosition uses notifyPending and primaryFragment to tell the pager which
 * fragments to rebuild after each change.
 */
package app.driver.common;

import androidx.fragment.app.Fragment;

import est.auth.Media.PostListAdapter;
import est.driver.ESTActivity;
import app.driver.frag.AboutFeedbackFragment;
import app.driver.frag.AboutFragment;
import est.driver.frag.BaseFragment;
import app.driver.frag.MediaFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class MediaPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    /**
     * Counts the base media page plus the two fixed pages, so getCount is 2 + pages.size().
     */
    private static int BASE_PAGE_COUNT = 3;
    ESTActivity activity = null;
    private long baseId;
    /**
     * A single listener is given to every media fragment, and any post click appends a page.
     */
    private PostListAdapter.OnPostClickListener fragmentListener = new PostListAdapter.OnPostClickListener() {
        @Override
        public void onPostClick(long id, int position) {
            MediaPagerAdapter.this.addPage(id, position);
        }
    };
    MediaFragment currentFragment = null;
    BaseFragment primaryFragment = null;
    private boolean notifyPending = false;
    private PageListener pageListener = null;
    private ArrayList<PageInfo> pages = new ArrayList<>();

    public interface PageListener {
        void onPageAdded(int position);
    }

    private class PageInfo {
        /**
         * Held weakly, so the adapter does not keep fragments alive; getItem recreates the
         * fragment when the reference is cleared or the fragment is not added.
         */
        private WeakReference<MediaFragment> fragment;
        private long id;
        private int position;

        public PageInfo(long id) {
            this.id = -1;
            // The position stays 0 until addPage records a click on this page.
            this.position = 0;
            this.fragment = null;
            this.id = id;
        }

        public long getId() {
            return this.id;
        }

        public void setFragment(MediaFragment mediaFragment) {
            this.fragment = new WeakReference<>(mediaFragment);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public int getPosition() {
            return this.position;
        }

        public MediaFragment getFragment() {
            return this.fragment != null ? this.fragment.get() : null;
        }
    }

    public MediaPagerAdapter(ESTActivity estActivity, long baseId, PageListener pageListener, androidx.fragment.app.FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = estActivity;
        this.baseId = baseId;
        this.pageListener = pageListener;
        this.pages.add(new PageInfo(baseId));
    }

    public void removeLastPage() {
        // Needs at least one page. The popped page's fragment becomes primaryFragment, so the next
        // getItemPosition call for it returns POSITION_NONE (-2) and the pager drops it.
        this.primaryFragment = this.pages.get(this.pages.size() - 1).getFragment();
        this.pages.remove(this.pages.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return BASE_PAGE_COUNT + this.pages.size() - 1;
    }

    @Override
    public Fragment getItem(int position) {
        // The last two positions are the fixed pages; with 2 media pages the count is 4, so
        // position 2 is feedback, 3 is about, and 0 and 1 index pages.
        if (position == getCount() - 2) {
            return new AboutFeedbackFragment();
        }
        if (position == getCount() - 1) {
            return new AboutFragment();
        }
        PageInfo pageInfo = this.pages.get(position);
        MediaFragment fragment = pageInfo.getFragment();
        if (fragment == null || !fragment.isAdded()) {
            // Rebuilt from the stored id and click position.
            fragment = MediaFragment.create(pageInfo.getId(), pageInfo.getPosition());
            pageInfo.setFragment(fragment);
        }
        fragment.setSelectionListener(this.fragmentListener);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "Page " + position;
    }

    @Override
    public int getItemPosition(Object obj) {
        // -1 is POSITION_UNCHANGED and -2 is POSITION_NONE. primaryFragment matches once and is
        // then cleared. While addPage is notifying, anything that is not the fragment of a current
        // media page is dropped, the fixed pages included, so they are rebuilt at their shifted
        // positions.
        if (this.primaryFragment == null || !this.primaryFragment.equals(obj)) {
            if (this.notifyPending) {
                boolean isLivePage = false;
                Iterator it = this.pages.iterator();
                while (it.hasNext()) {
                    PageInfo pageInfo = (PageInfo) it.next();
                    if (obj.equals(pageInfo.getFragment())) {
                        isLivePage = true;
                    }
                }
                if (!isLivePage || !(obj instanceof MediaFragment)) {
                    return -2;
                }
            }
            return -1;
        }
        this.primaryFragment = null;
        return -2;
    }

    public void addPage(long id, int position) {
        // The click position is stored on the page that was clicked, which is the last one, before
        // the new page is appended.
        this.pages.get(this.pages.size() - 1).setPosition(position);
        this.pages.add(new PageInfo(id));
        // notifyPending is true only for the duration of this notify call.
        this.notifyPending = true;
        notifyDataSetChanged();
        this.notifyPending = false;
        if (this.pageListener != null) {
            // Reports the index of the new page; with only the base page before the click, this is
            // 1.
            this.pageListener.onPageAdded(this.pages.size() - 1);
        }
    }
}
