/*
 * View contract MapController uses to redraw its host and animate it.
 */
package est.map.view;

import android.view.View;

public interface MapHost {				
	public View getYourSelf();
	public void redraw();	
	public void attachController(MapController mc);
	public void onGestureEnd();
	public void onRecenter();
}
