/*
 * prepare only measures. init also makes the status bar translucent, adds the backdrop strip to
 * the root frame and applies the current visibility; flags set before init are kept and applied at
 * that point. The strip is visible while either the map flag or active is set, and each change
 * re-applies this and raises the strip above the frame's other children. relayout re-measures and
 * resizes the strip to match.
 */
package est.driver.utils;

import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import est.driver.ESTActivity;

/**
 * Lets the screens draw under a translucent status bar: statusBarHeight and topOffset (the top
 * inset) tell them how far down to keep their top bars. A backdrop strip under the status bar
 * (what the screens call the map) keeps its icons readable where a screen has no top bar of its
 * own; it is shown while active (the side menu moving) too.
 */
public class SystemBarHelper {

    private final ESTActivity activity;
    private final FrameLayout rootFrame;
    private View backdrop;
    private boolean backdropShown;
    private boolean active;
    public int statusBarHeight;
    public int topOffset;

    public SystemBarHelper(ESTActivity activity, FrameLayout rootFrame) {
        this.activity = activity;
        this.rootFrame = rootFrame;
    }

    /**
     * Measures the status bar; may run before init.
     */
    public void prepare() {
        // Looks up the platform's own dimension by name. Where it is missing, the id is 0 and both
        // heights become 0.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        // The two values differ only if a caller writes one of the public fields.
        topOffset = statusBarHeight;
    }

    public void init() {
        prepare();
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        backdrop = new View(activity);
        backdrop.setBackgroundColor(Color.BLACK);
        // Added last, so it sits above the existing children. Its height is fixed from the
        // measured status bar, and it is pinned to the top.
        rootFrame.addView(backdrop, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight, Gravity.TOP));
        update();
    }

    public void relayout() {
        prepare();
        // Before init there is no strip to resize, but the measurement is still refreshed.
        if (backdrop == null) return;
        backdrop.getLayoutParams().height = statusBarHeight;
        backdrop.requestLayout();
    }

    public boolean isPortrait() {
        // Anything that is not landscape, including an undefined orientation, counts as portrait.
        return activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public int getTopInset() {
        return topOffset;
    }

    public boolean isMapShown() {
        return backdropShown;
    }

    public void showMap() {
        backdropShown = true;
        update();
    }

    public void hideMap() {
        backdropShown = false;
        update();
    }

    public boolean isActive() {
        return active;
    }

    public void activate() {
        active = true;
        update();
    }

    public void deactivate() {
        active = false;
        update();
    }

    private void update() {
        if (backdrop == null) return;
        // Either reason keeps the strip visible: hideMap while active leaves it shown until
        // deactivate runs.
        backdrop.setVisibility(backdropShown || active ? View.VISIBLE : View.GONE);
        // Raised on every update, even when hidden, so views added to the frame later do not cover
        // it.
        backdrop.bringToFront();
    }
}
