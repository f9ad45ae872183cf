/*
 * Builds one path on each draw, a full rectangle plus a circle, and fills it with the even-odd
 * rule. Points inside both shapes are covered twice and so stay unpainted, which cuts the hole.
 * The colour comes only from setBackgroundColor, and it paints this path rather than a background.
 */
package est.gui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A cover in the background colour with a round hole in its middle, as wide as the view's shorter
 * side, through which the photo to crop shows.
 */
public class TransparentCircleView extends View {

    /**
     * Until setBackgroundColor is called, the paint's default black is used.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public TransparentCircleView(Context context) {
        super(context);
    }

    public TransparentCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBackgroundColor(int color) {
        // The colour is kept in the paint instead of becoming a background drawable, which would
        // also fill the hole.
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on every draw, so a size change needs no extra handling.
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }
}
