// Stand-in for ViewPagerIndicator's TitlePageIndicator (served only as an old apklib): the
// current page's title centred, its neighbours' titles at the sides.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class TitlePageIndicator extends PagerIndicator {
    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(15 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(android.graphics.Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = count();
        float y = (getHeight() - paint.ascent() - paint.descent()) / 2;
        // Only the current title and its neighbours are drawn, with none of the library's footer
        // line or edge clipping.
        for (int page = Math.max(0, current - 1); page <= Math.min(count - 1, current + 1); page++) {
            CharSequence title = pager.getAdapter().getPageTitle(page);
            paint.setColor(page == current ? selectedColor : 0xFFBBBBBB);
            float x = getWidth() * (0.5f + (page - current - offset) / 2);
            canvas.drawText(title == null ? "" : title.toString(), x, y, paint);
        }
    }
}
