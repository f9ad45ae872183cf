/*
 * Base layer whose drawing hooks do nothing and whose touch hooks return false, so a subclass
 * overrides only what it needs and unhandled events pass on to the next handler.
 */
package est.map.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * One layer of the map. draw(canvas, state) paints in map pixels at state.zoomLevel, measured from
 * state.topLeftPixel (the view has already scaled and turned the canvas); draw(canvas, state,
 * clip) paints afterwards in screen pixels. The touch hooks return true to consume an event.
 */
public class MapOverlay {
	/**
	 * Package-private; EstMapView skips an overlay in both drawing passes while this is false.
	 */
	boolean enabled = true;

	public boolean isEnabled() {
		return enabled;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy, MapController controller) {
		return false;
	}

	public boolean onSingleTap(MotionEvent e, MapController controller) {
		return false;
	}

	public boolean onLongPress(MotionEvent e, MapController controller) {
		return false;
	}

	public void draw(Canvas canvas, MapState state) {
	}

	public void draw(Canvas canvas, MapState state, Rect clip) {
	}
}
