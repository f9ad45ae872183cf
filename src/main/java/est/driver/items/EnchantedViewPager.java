/*
 * On every scroll callback, after the base pager has moved, it rescales each page it can find by
 * tag according to its distance from the current scroll point. Pages not found by tag are skipped
 * and keep their last scale.
 */
package est.driver.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Card pager whose side pages are shown a little smaller than the middle one, growing to full size
 * as they are dragged into the middle. Pages are found by their tag, ENCHANTED_VIEWPAGER_POSITION
 * followed by their position.
 */
public class EnchantedViewPager extends ViewPager {

    public static final String POSITION_TAG = "ENCHANTED_VIEWPAGER_POSITION";
    private static final float SIDE_SCALE = 0.9f;

    public EnchantedViewPager(Context context) {
        super(context);
    }

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        if (getAdapter() == null) return;
        for (int i = 0; i < getAdapter().getCount(); i++) {
            View page = findViewWithTag(POSITION_TAG + i);
            if (page == null) continue;
            // position plus offset is the fractional page at the scroll point. At position 1 with
            // offset 0.5, page 2 is 0.5 away, and page 0 is 1.5 away, capped at 1.
            float distance = Math.min(1f, Math.abs(i - position - offset));
            // Linear between 1 at distance 0 and SIDE_SCALE at distance 1, so distance 0.5 gives
            // 0.95.
            float scale = 1f - (1f - SIDE_SCALE) * distance;
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
