/*
 * Draws itself each frame from the uptime clock rather than from a stored animator. onDraw always
 * paints the dot. While the pointer is animating and its activity is alive, onDraw also paints the
 * ring and posts the next frame, so the loop ends by itself after stop or once the activity
 * finishes. Every start and stop alias reduces to the animating flag plus a redraw; show and hide
 * also change visibility, and release drops the activity so no more ring frames are scheduled.
 */
package est.gui.controls;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round marker that points at the next thing to do: an orange dot with a ring that pulses out
 * from it while it is started (highlighted); stopped (dimmed) only the dot shows.
 */
public class CirclePointer extends View {

    private static final int COLOR = 0xFFF7941D;
    /**
     * Length of one pulse in milliseconds; the ring's phase repeats every PERIOD of uptime.
     */
    private static final long PERIOD = 1200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Activity activity;
    private boolean animating;

    public CirclePointer(Context context) {
        super(context);
    }

    public CirclePointer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The pulse runs only while this activity is alive.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        animating = true;
        invalidate();
    }

    public void startAnimating() {
        start();
    }

    public void highlight() {
        start();
    }

    public void stop() {
        animating = false;
        invalidate();
    }

    public void stopAnimating() {
        stop();
    }

    public void dim() {
        stop();
    }

    public void show() {
        setVisibility(VISIBLE);
        start();
    }

    public void hide() {
        stop();
        setVisibility(INVISIBLE);
    }

    public void release() {
        stop();
        activity = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius fits the shorter side, so the drawing stays round in a view that is not
        // square.
        float radius = Math.min(cx, cy);
        paint.setStyle(Paint.Style.FILL);
        // setColor also makes the paint opaque again, undoing the fade the ring applied on the
        // previous frame.
        paint.setColor(COLOR);
        canvas.drawCircle(cx, cy, radius / 3, paint);
        if (animating && activity != null && !activity.isFinishing()) {
            // Phase runs from 0 to 1 over each period; at an uptime of 1500 ms, 1500 % 1200 = 300,
            // so the phase is 0.25.
            float phase = (SystemClock.uptimeMillis() % PERIOD) / (float) PERIOD;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius / 8);
            // Alpha falls from 255 at phase 0 towards 0 at phase 1; at phase 0.25 it is (int) (255
            // * 0.75) = 191.
            paint.setAlpha((int) (255 * (1 - phase)));
            // The ring grows from the dot's edge (radius / 3) to radius - radius / 16 at phase 1.
            // Half of the radius / 8 stroke lies outside the path, so at its largest the ring's
            // outer edge just reaches the view's edge.
            canvas.drawCircle(cx, cy, radius / 3 + (radius * 2 / 3 - radius / 16) * phase, paint);
            // The next frame is posted only from this branch, so stopping or a finishing activity
            // ends the loop after the current frame.
            postInvalidateOnAnimation();
        }
    }
}
