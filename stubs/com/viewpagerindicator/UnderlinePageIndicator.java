// Stand-in for ViewPagerIndicator's UnderlinePageIndicator (served only as an old apklib): a bar
// under the current page's share of the width, moving with the pager's scroll.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class UnderlinePageIndicator extends PagerIndicator {
    private boolean fades = true;

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** With fades, the bar shows only while the pager is being scrolled. */
    public void setFades(boolean fades) {
        this.fades = fades;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = count();
        // With fades, the bar vanishes at once when the pager goes idle; the library fades it out
        // after a delay.
        if (count == 0 || fades && scrollState == ViewPager.SCROLL_STATE_IDLE) {
            return;
        }
        float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float left = getPaddingLeft() + pageWidth * (current + offset);
        paint.setColor(selectedColor);
        canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), paint);
    }
}
