/*
 * Callback that GestureOverlay fires on each map scroll; MapController implements it.
 */
package est.driver.map;

public interface MapResumeListener {
	public void onResume();
}
