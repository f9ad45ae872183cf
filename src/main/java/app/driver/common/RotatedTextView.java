/*
 * Draws the normal TextView content rotated by rotationAngle degrees about the view's centre.
 */
package app.driver.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class RotatedTextView extends TextView {

    float rotationAngle;

    public RotatedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does not invalidate, so the new angle appears only on the next redraw.
     */
    public void setRotat(float rotat){
        rotationAngle = rotat;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(rotationAngle, getWidth()/2, getHeight() / 2);
        super.onDraw(canvas);
        canvas.restore();
    }
}
