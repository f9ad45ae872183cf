/*
 * Passes each size change on to a single listener set through setSizeListener. The listener runs
 * after FrameLayout has handled the change and gets only the new width and height.
 */
package app.driver.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that reports its size whenever it changes.
 */
public class FrameLayoutEx extends FrameLayout {

    public interface SizeListener {
        void onSizeChanged(int w, int h);
    }

    /**
     * Holds one listener at a time: a later setSizeListener replaces it, and null removes it.
     */
    SizeListener sizeListener;

    public FrameLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSizeListener(SizeListener listener) {
        sizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Changes that happen while no listener is set are dropped and are not replayed when one
        // is set later.
        if (sizeListener != null)
            sizeListener.onSizeChanged(w, h);
    }
}
