/*
 * Paints the text with a vertical LinearGradient that is built anew on every draw. The colour
 * setters only store the colour and invalidate, and onDraw picks the colour up.
 */
package app.driver.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Header text drawn in a vertical gradient, from startColor at the top to endColor at the bottom.
 */
public class HeaderTextView extends TextView {

    /**
     * The defaults hold until a setter is called: opaque white at the top and grey at the bottom.
     */
    int startColor = 0xFFFFFFFF;
    int endColor = 0xFFB4BABB;

    public HeaderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int start, int end) {
        startColor = start;
        endColor = end;
        invalidate();
    }

    public void setStartColor(int clr) {
        startColor = clr;
        invalidate();
    }

    public void setEndColor(int clr) {
        endColor = clr;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The gradient spans the area inside the top and bottom padding, and CLAMP keeps the end
        // colours beyond it. The shader has to be set before super.onDraw, because TextView draws
        // with this same paint.
        getPaint().setShader(new LinearGradient(0, getPaddingTop(), 0, getHeight() - getPaddingBottom(),
                startColor, endColor, Shader.TileMode.CLAMP));
        super.onDraw(canvas);
    }
}
