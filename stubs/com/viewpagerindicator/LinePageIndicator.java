// Stand-in for ViewPagerIndicator's LinePageIndicator (served only as an old apklib): one short
// line per page, centred, the current page's in the selected colour.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class LinePageIndicator extends PagerIndicator {
    private float lineWidth;
    private final float gap;

    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        lineWidth = 12 * density;
        gap = 4 * density;
        paint.setStrokeWidth(2 * density);
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = count();
        float left = (getWidth() - count * lineWidth - (count - 1) * gap) / 2;
        float y = getHeight() / 2f;
        // The highlight moves once the scroll passes halfway (page 2 with offset 0.6 rounds to 3);
        // the library's moves only when a page is selected.
        int selected = Math.round(current + offset);
        for (int page = 0; page < count; page++) {
            paint.setColor(page == selected ? selectedColor : 0xFFBBBBBB);
            float x = left + page * (lineWidth + gap);
            canvas.drawLine(x, y, x + lineWidth, y, paint);
        }
    }
}
