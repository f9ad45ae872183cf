/*
 * Map overlay that calls an optional resume listener on every scroll gesture and then lets the
 * base overlay handle the scroll. MapController registers itself as that listener so it can leave
 * car-following mode.
 */
package est.driver.map;

import android.view.MotionEvent;

import est.map.view.MapOverlay;
import est.map.view.MapController;

public class GestureOverlay extends MapOverlay {
	public MapResumeListener resumeListener = null;

	@Override // if the user scrolls the map, cancel the auto-centering mode
	public boolean onScroll(
		MotionEvent e1, MotionEvent e2, float distanceX, float distanceY,
		MapController mapController) {
		if (resumeListener != null)
			resumeListener.onResume();
		return super.onScroll( e1, e2, distanceX, distanceY, mapController );
	}
}
