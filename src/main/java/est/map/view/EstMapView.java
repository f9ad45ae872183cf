/*
 * Renders the map once per frame from a MapController snapshot. It computes the map-pixel square
 * that covers the view and writes its corners into the snapshot. It then draws every enabled
 * overlay twice: first under a centre, rotate and scale transform in map pixels, then in screen
 * pixels, with both passes inside the optional tilt. The controller reaches this view through
 * host, which attachController sets, and redraw uses postInvalidate, so it may be called off the
 * UI thread.
 */
package est.map.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import est.map.data.GeoPoint;
import est.map.projection.MapProjection;

import java.util.ArrayList;

/**
 * The view that shows a MapController's map. Each frame takes a snapshot, finds the square of map
 * pixels that covers the view at any rotation, turns and scales the canvas so that the overlays
 * draw in map pixels, then lets them draw again in screen pixels. With primitive graphics the
 * map is drawn flat, without the tilt's perspective.
 */
public class EstMapView extends View implements MapHost {
	private final boolean primitive;
	/**
	 * Camera and matrix are reused every frame to build the tilt transform without allocating.
	 */
	private final Camera camera = new Camera();
	private final Matrix tiltMatrix = new Matrix();
	private final Rect clip = new Rect();
	private MapController controller;

	public EstMapView(Context context, boolean primitive) {
		super(context);
		this.primitive = primitive;
		setBackgroundColor(Color.rgb(0xee, 0xea, 0xe0));
	}

	@Override
	public View getYourSelf() {
		return this;
	}

	@Override
	public void redraw() {
		postInvalidate();
	}

	@Override
	public void attachController(MapController mc) {
		controller = mc;
		// Back-link through which the controller reaches this view to redraw or recentre.
		mc.host = this;
		redraw();
	}

	@Override
	public void onGestureEnd() {
		clearAnimation();
	}

	@Override
	public void onRecenter() {
		redraw();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return controller != null && controller.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until a controller that has a projection is attached.
		if (controller == null || controller.getProjection() == null) return;
		MapState state = controller.snapshot();
		MapProjection projection = controller.getProjection();
		int w = getWidth(), h = getHeight();
		// Screen pixels per map pixel, with the display density included.
		float scale = state.scaleFactor * controller.getDensity();
		// Half the view's diagonal in map pixels: the square around the centre that any rotation
		// of the view stays inside.
		float r = (float) Math.hypot(w, h) / 2 / scale;
		// Example: a 1080 × 1920 view at scale 2 gives r ≈ 2202.9 / 2 / 2 ≈ 550.7 map pixels
		// around this centre.
		PointF center = projection.toPixels(state.latitude, state.longitude, state.zoomLevel, null);
		GeoPoint topLeft = projection.fromPixels(center.x - r, center.y - r, state.zoomLevel, null);
		GeoPoint bottomRight = projection.fromPixels(center.x + r, center.y + r, state.zoomLevel, null);
		// The corners as geographic points, for overlays that work in latitude and longitude.
		state.setCorners(topLeft, bottomRight);
		// The corners' own pixels, so that the overlays measure from exactly the drawn origin.
		state.topLeftPixel.set(center.x - r, center.y - r);
		state.bottomRightPixel.set(center.x + r, center.y + r);

		canvas.save();
		// The tilt is left out with primitive graphics and when there is no tilt.
		if (!primitive && state.tilt > 0) {
			camera.save();
			camera.rotateX(state.tilt);
			camera.getMatrix(tiltMatrix);
			camera.restore();
			// Camera rotates about the canvas origin; translating before and after moves the pivot
			// to the view's centre.
			tiltMatrix.preTranslate(-w / 2f, -h / 2f);
			tiltMatrix.postTranslate(w / 2f, h / 2f);
			canvas.concat(tiltMatrix);
		}
		ArrayList<MapOverlay> overlays;
		// The overlay list is copied under the controller's lock, so it may change while the
		// overlays draw from the copy.
		synchronized (controller) {
			overlays = new ArrayList<MapOverlay>(controller.getOverlays());
		}
		canvas.save();
		// Read bottom-up: overlay coordinates are relative to topLeftPixel, so the point (r, r),
		// which is the map centre, is shifted to the origin, scaled, rotated and placed at the
		// view's centre.
		canvas.translate(w / 2f, h / 2f);
		canvas.rotate(state.rotation);
		canvas.scale(scale, scale);
		canvas.translate(-r, -r);
		for (MapOverlay overlay : overlays) {
			if (overlay.isEnabled()) overlay.draw(canvas, state);
		}
		canvas.restore();
		// The second pass runs after the inner transform is undone, but the tilt is still applied
		// because the outer save is not yet restored.
		clip.set(0, 0, w, h);
		for (MapOverlay overlay : overlays) {
			if (overlay.isEnabled()) overlay.draw(canvas, state, clip);
		}
		canvas.restore();
	}
}
