/*
 * A Scroller whose scroll durations are multiplied by a settable factor. Through reflection on
 * Scroller's private mInterpolator field, its interpolator can also be switched between the one it
 * was built with and an accelerating one.
 */
package app.driver.common;

import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class FixedScroller extends Scroller {
    private AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    private Field interpolatorField;
    private Interpolator originalInterpolator;
    /**
     * 1.0 keeps Scroller's durations unchanged until setScrollSpeed is called.
     */
    private double scaleFactor = 1.0d;

    public FixedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollSpeed(double scaleFactor, boolean accelerate) {
        // The original interpolator is looked up by reflection until it has been read once. If the
        // lookup fails, it is tried again on the next call, and meanwhile only the speed factor
        // takes effect.
        if (this.originalInterpolator == null) {
            try {
                this.interpolatorField = null;
                this.interpolatorField = Scroller.class.getDeclaredField("mInterpolator");
                this.interpolatorField.setAccessible(true);
                this.originalInterpolator = (Interpolator) this.interpolatorField.get(this);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e2) {
                e2.printStackTrace();
            }
        }
        this.scaleFactor = scaleFactor;
        if (this.originalInterpolator != null && this.interpolatorField != null) {
            try {
                if (accelerate) {
                    // With accelerate false, the interpolator first read is restored.
                    this.interpolatorField.set(this, this.accelerateInterpolator);
                } else {
                    this.interpolatorField.set(this, this.originalInterpolator);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // For example, duration 250 with factor 2.0 gives 500 ms; the cast truncates, so 251 with
        // factor 0.5 gives 125.
        super.startScroll(startX, startY, dx, dy, (int) (((double) duration) * this.scaleFactor));
    }
}
