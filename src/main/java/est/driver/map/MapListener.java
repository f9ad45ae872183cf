/*
 * Host callbacks from MapController for mode switches, region selection and turning the map off.
 */
package est.driver.map;

import android.graphics.RectF;

public interface MapListener {
	void onModeChanged(int mode);
	void onRectSelected(RectF info);
	boolean keepMapView();
}
