// Stand-in for PageIndicatorView (com.romandanylyk:pageindicatorview, not served by any
// registry): a row of dots for an androidx ViewPager's pages; with the COLOR animation the
// selected colour passes from dot to dot as the pager scrolls.
package com.rd;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.rd.a.c.a_2;

public class PageIndicatorView extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArgbEvaluator evaluator = new ArgbEvaluator();
    private final float density;
    private ViewPager pager;
    private int selectedColor = 0xFFFFFFFF;
    private int unselectedColor = 0x88FFFFFF;
    private int radius = 6;
    private int padding = 8;
    private a_2 animationType = a_2.NONE;
    private int selection;
    private float offset;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setUnselectedColor(int color) {
        unselectedColor = color;
        invalidate();
    }

    /** Dot radius in dp. */
    public void setRadius(int radiusDp) {
        radius = radiusDp;
        invalidate();
    }

    /** Space between dots in dp. */
    public void setPadding(int paddingDp) {
        padding = paddingDp;
        invalidate();
    }

    public void setAnimationType(a_2 type) {
        animationType = type;
        invalidate();
    }

    public void setViewPager(ViewPager view) {
        if (pager != null) {
            pager.removeOnPageChangeListener(this);
        }
        pager = view;
        pager.addOnPageChangeListener(this);
        setSelection(pager.getCurrentItem());
    }

    public void setSelection(int position) {
        selection = position;
        offset = 0;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (animationType == a_2.COLOR) {
            selection = position;
            offset = positionOffset;
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        setSelection(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        float r = radius * density;
        float step = 2 * r + padding * density;
        // No onMeasure here, so wrap_content does not shrink the view to its dots as the library
        // does; the row is centred in whatever width the view is given.
        float x = (getWidth() - (count * step - padding * density)) / 2 + r;
        for (int page = 0; page < count; page++, x += step) {
            float weight = page == selection ? 1 - offset : page == selection + 1 ? offset : 0;
            paint.setColor((Integer) evaluator.evaluate(weight, unselectedColor, selectedColor));
            canvas.drawCircle(x, getHeight() / 2f, r, paint);
        }
    }
}
