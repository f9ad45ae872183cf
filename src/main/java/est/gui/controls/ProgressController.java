/*
 * Works only through the bar's layout params. start sets the width to 0, each animateTo animates
 * from the width currently in the params to the target, and finish jumps to the full width. Each
 * new step cancels the one still running, so the next step starts wherever the bar stopped. The
 * bar must already have layout params, since every method reads them.
 */
package est.gui.controls;

import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Drives a start-screen progress bar: the frame's width grows from nothing to the full width given,
 * by percent, each step animated over the time given.
 */
public class ProgressController {

    private final int fullWidth;
    private final FrameLayout bar;
    private ValueAnimator animator;

    public ProgressController(int fullWidth, FrameLayout bar) {
        this.fullWidth = fullWidth;
        this.bar = bar;
    }

    public void setColor(int color) {
        bar.setBackgroundColor(color);
    }

    public void start() {
        setWidth(0);
    }

    public void animateTo(int percent, int duration) {
        // Cancelling leaves the bar at its last animated width, which becomes this step's starting
        // point.
        if (animator != null) animator.cancel();
        // The target uses integer arithmetic, so it truncates: a full width of 333 at 50% gives
        // 166.
        animator = ValueAnimator.ofInt(bar.getLayoutParams().width, fullWidth * percent / 100);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setWidth((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * Ends any running step and shows the bar full.
     */
    public void finish() {
        if (animator != null) animator.cancel();
        setWidth(fullWidth);
    }

    /**
     * Assigning the params back requests a new layout, which only changing the field would not do.
     */
    private void setWidth(int width) {
        ViewGroup.LayoutParams params = bar.getLayoutParams();
        params.width = width;
        bar.setLayoutParams(params);
    }
}
