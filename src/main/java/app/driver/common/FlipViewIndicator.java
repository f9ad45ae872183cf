/*
 * Draws page titles at positions that follow a fractional page position. setCurrentItem jumps to a
 * whole page, while setScrollPosition and onScrolled set a page plus a pixel offset. Every setter
 * invalidates the view, so onDraw rebuilds the whole row from currentPage, offset and the current
 * width.
 */
package app.driver.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Page titles for a FlipView: the current page's title in the middle, its neighbours at the
 * edges, all sliding along as the pages are dragged (by the FlipView's offset in pixels).
 */
public class FlipViewIndicator extends View {

    /**
     * Titles in page order: the title at index i belongs to page i, and onDraw measures each
     * title's distance from the centre by that index.
     */
    List<String> titles = new ArrayList<String>();
    int currentPage = 0;
    /**
     * Pixels dragged past currentPage. onDraw divides it by the width, so dragging one full width
     * moves the titles by one page.
     */
    float offset = 0;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FlipViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
    }

    public void addTitle(String title) {
        titles.add(title);
        invalidate();
    }

    public void setCurrentItem(int page) {
        currentPage = page;
        offset = 0;
        invalidate();
    }

    public void setScrollPosition(int page, float offset) {
        currentPage = page;
        this.offset = offset;
        invalidate();
    }

    public void onScrolled(int page, float offset) {
        setScrollPosition(page, offset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        // Before layout the width is 0, and offset / w would then give an infinite or NaN shift,
        // so nothing is drawn.
        if (w == 0) return;
        // For example, page 2 with an offset of 270 on a width of 540 gives a shift of 2.5,
        // halfway between titles 2 and 3.
        float shift = currentPage + offset / w;
        // Ascent is negative and descent positive, so subtracting their mean from the half height
        // puts the text's visual middle on the view's middle.
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        for (int i = 0; i < titles.size(); i++) {
            float distance = i - shift;
            // A distance of 1.5 already puts the title's centre at 1.25 widths, so titles farther
            // than that are skipped.
            if (Math.abs(distance) > 1.5f) continue;
            // The nearer the middle, the brighter the title.
            int alpha = (int) (255 * Math.max(0.35f, 1 - Math.abs(distance) * 0.65f));
            // Alpha goes in the top byte over white RGB. Distance 0 gives 255, 0.5 gives 1 - 0.325
            // = 0.675, which is 172, and from 1 on the 0.35 floor holds, which is 89.
            paint.setColor(0xFFFFFF | (alpha << 24));
            // Each page of distance moves a title half a width: distance 0 sits in the middle, 1
            // on the right edge (x = w) and -1 on the left edge (x = 0).
            canvas.drawText(titles.get(i), w / 2f + distance * w / 2f, y, paint);
        }
    }
}
