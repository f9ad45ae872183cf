// Stand-in base for the ViewPagerIndicator library's views (served only as an old apklib on the
// pre-androidx support library): follows an androidx ViewPager's page and scroll offset, hands
// the pager's page changes on to the listener set on the indicator, and redraws.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

abstract class PagerIndicator extends View implements ViewPager.OnPageChangeListener {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected ViewPager pager;
    protected int current;
    protected float offset;
    protected int scrollState;
    protected int selectedColor = 0xFF33B5E5;
    private ViewPager.OnPageChangeListener listener;

    PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager view) {
        if (pager != null) {
            pager.removeOnPageChangeListener(this);
        }
        // No adapter check here; the library's setViewPager throws IllegalStateException when the
        // pager has no adapter.
        pager = view;
        pager.addOnPageChangeListener(this);
        current = pager.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int item) {
        // Called before setViewPager this throws NullPointerException, where the library throws
        // IllegalStateException saying no pager is bound.
        pager.setCurrentItem(item);
        current = item;
        offset = 0;
        invalidate();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    protected int count() {
        return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        current = position;
        offset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            current = position;
            offset = 0;
            invalidate();
        }
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        invalidate();
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
