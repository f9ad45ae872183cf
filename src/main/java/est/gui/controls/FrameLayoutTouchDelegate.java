/*
 * onTouchEvent is reached only for touches that no child consumed. Each one is copied, shifted
 * from this frame's coordinates into the target's, and dispatched to the target, whose result
 * becomes this frame's. With no target set, the frame behaves as a plain FrameLayout.
 */
package est.gui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Frame laid over another view (a zoomable photo under a crop mask) that hands the touches its own
 * children do not take on to that view.
 */
public class FrameLayoutTouchDelegate extends FrameLayout {

    private View target;

    public FrameLayoutTouchDelegate(Context context) {
        super(context);
    }

    public FrameLayoutTouchDelegate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchTarget(View target) {
        this.target = target;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (target == null) return super.onTouchEvent(event);
        int[] here = new int[2];
        int[] there = new int[2];
        // The views' screen positions give the shift. With the frame at (0, 100) and the target at
        // (0, 40), 60 is added to y, so a touch 10 px below the frame's top lands 70 px below the
        // target's.
        getLocationOnScreen(here);
        target.getLocationOnScreen(there);
        // Works on a copy so the framework's own event keeps its coordinates; the copy is recycled
        // once the target has handled it.
        MotionEvent moved = MotionEvent.obtain(event);
        moved.offsetLocation(here[0] - there[0], here[1] - there[1]);
        boolean handled = target.dispatchTouchEvent(moved);
        moved.recycle();
        // Because the target's result is returned, a DOWN the target declines also makes this
        // frame miss the rest of that gesture.
        return handled;
    }
}
