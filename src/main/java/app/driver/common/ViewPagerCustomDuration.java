package app.driver.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 *
 * Allows to quickly scroll
 *
 */
public class ViewPagerCustomDuration extends ViewPager {

    private FixedScroller scroller = null;

    /**
     * Override the Scroller instance with our own class so we can change the
     * duration
     */
    private void initScroller() {
        try {
            // The scroller and interpolator are taken from ViewPager's fields mScroller and
            // sInterpolator; if they are not found the default scroller stays and scroller remains null.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);

            scroller = new FixedScroller(getContext(),
                    (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, scroller);

        } catch (Exception e) {
        }
    }

    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    public ViewPagerCustomDuration(Context context) {
        super(context);
        initScroller();
    }

    public void setScrollDuration(double factor,boolean bounce) {
        // Throws NullPointerException if the scroller could not be replaced.
        scroller.setScrollSpeed(factor, bounce);
    }
}
