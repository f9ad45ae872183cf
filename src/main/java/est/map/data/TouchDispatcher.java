/*
 * Records the transform at the start of a gesture (start plus startInfo) and computes every move
 * from it, not from the previous move, so errors do not build up. The key chosen on the first
 * accepted down is kept until the sequence ends. A later pointer down records start again from the
 * listener without asking for a new key. ACTION_UP or CANCEL always releases and tells the
 * listener once. Only the first two pointers feed the centre, spread and angle.
 */
package est.map.data;

import android.view.MotionEvent;

/**
 * Turns pointer events into a drag, pinch-scale and twist-rotate of one object picked by the
 * listener. When a gesture starts, the listener reports the object's current transform through
 * applyTransform; every move then hands it the transform scaled by the change in finger spread,
 * turned by the change in finger angle and moved with the fingers' centre. Single-pointer events
 * are left to the caller unless handleSingleTouch is set.
 */
public class TouchDispatcher<T> {

	public interface TouchListener<T> {
		/** The object under the gesture, or null to ignore it. */
		T getDragKey(GestureInfo info);
		/**
		 * Called once per held key, on up or cancel, with the last event's pointers.
		 */
		void onDragReleased(T key, GestureInfo info);
		/** Reports the object's current transform through setter.set. */
		void applyTransform(T key, TransformSetter setter);
		/**
		 * The dispatcher ignores the return value.
		 */
		boolean onScaleGesture(T key, TransformSetter setter, GestureInfo info);
	}

	/** The pointers of one event: their count, centre, spread and angle (radians). */
	public static class GestureInfo {
		public int count;
		public float x;
		public float y;
		public float span;
		public float angle;

		/**
		 * With one pointer, the centre is that pointer and span and angle are 0. With two or more,
		 * they are the midpoint, distance and direction of pointers 0 and 1: fingers at (0, 0) and
		 * (30, 40) give a centre of (15, 20), a span of 50 and an angle of atan2(40, 30) ≈ 0.927.
		 */
		void read(MotionEvent ev) {
			count = ev.getPointerCount();
			x = ev.getX(0);
			y = ev.getY(0);
			span = 0;
			angle = 0;
			if (count > 1) {
				float dx = ev.getX(1) - x, dy = ev.getY(1) - y;
				x += dx / 2;
				y += dy / 2;
				span = (float) Math.hypot(dx, dy);
				angle = (float) Math.atan2(dy, dx);
			}
		}
	}

	/** An object's offset, scale and angle (radians). */
	public static class TransformSetter {
		/**
		 * The dispatcher never changes scaleX or scaleY, since it passes updateScaleXY as false;
		 * they keep whatever the listener reported.
		 */
		float xOff, yOff, scale = 1, scaleX = 1, scaleY = 1, angle;

		/**
		 * Offsets are always written; the flags decide whether scale, the per-axis scales and
		 * angle are replaced or keep their previous values.
		 */
		public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY,
				float scaleX, float scaleY, boolean updateAngle, float angle) {
			this.xOff = xOff;
			this.yOff = yOff;
			if (updateScale) this.scale = scale;
			if (updateScaleXY) {
				this.scaleX = scaleX;
				this.scaleY = scaleY;
			}
			if (updateAngle) this.angle = angle;
		}

		public float getScale() {
			return scale;
		}

		public float getAngle() {
			return angle;
		}
	}

	private final TouchListener<T> listener;
	private final boolean handleSingleTouch;
	private final GestureInfo info = new GestureInfo();
	/**
	 * The transform the listener reported when the set of pointers last changed.
	 */
	private final TransformSetter start = new TransformSetter();
	/**
	 * The same instance is handed to onScaleGesture on every move.
	 */
	private final TransformSetter current = new TransformSetter();
	private final GestureInfo startInfo = new GestureInfo();
	/**
	 * Picked once per sequence; null whenever no gesture is running.
	 */
	private T key;
	private boolean active;

	public TouchDispatcher(TouchListener<T> listener, boolean handleSingleTouch) {
		this.listener = listener;
		this.handleSingleTouch = handleSingleTouch;
	}

	/**
	 * Returns true while a gesture is being handled; once two pointers have been down, the rest of
	 * that touch sequence stays here.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// Read before any branch, so release and onDragReleased see this last event.
		info.read(ev);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Captured before release clears it, so the caller learns whether this up ended a
			// gesture.
			boolean was = active;
			release();
			return was;
		}
		// A single finger counts only when handleSingleTouch is set.
		boolean wanted = info.count > 1 || handleSingleTouch;
		if (action == MotionEvent.ACTION_POINTER_UP) {
			// A lifted finger ends the gesture; the remaining moves of this sequence are dropped.
			startInfo.count = -1;
			return active;
		}
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
			// The pointer set changed: restart from the object's present transform.
			if (wanted && (key != null || (key = listener.getDragKey(info)) != null)) {
				listener.applyTransform(key, start);
				// Copies the values rather than keeping info, which the next event overwrites.
				startInfo.count = info.count;
				startInfo.x = info.x;
				startInfo.y = info.y;
				startInfo.span = info.span;
				startInfo.angle = info.angle;
				active = true;
			}
			return active;
		}
		// Requires the same pointer count as when start was recorded, so centre, span and angle
		// are compared between the same set of fingers.
		if (action == MotionEvent.ACTION_MOVE && active && key != null && info.count == startInfo.count) {
			float scale = start.scale;
			float angle = start.angle;
			// A zero span, from one finger or two fingers on the same spot, keeps scale and angle
			// at their start values and avoids dividing by zero.
			if (info.count > 1 && startInfo.span > 0 && info.span > 0) {
				// A start scale of 2 with the spread going from 100 to 150 gives 2 * 150 / 100 =
				// 3; the angle changes by as much as the line between the fingers turned.
				scale = start.scale * info.span / startInfo.span;
				angle = start.angle + info.angle - startInfo.angle;
			}
			// The offset follows the centre: a start of (10, 10) with the centre moved from (200,
			// 300) to (220, 290) gives (30, 0).
			current.set(start.xOff + info.x - startInfo.x, start.yOff + info.y - startInfo.y,
					true, scale, false, 0, 0, true, angle);
			listener.onScaleGesture(key, current, info);
		}
		return active;
	}

	private void release() {
		if (key != null) {
			listener.onDragReleased(key, info);
		}
		// Cleared even when no key was held, so the next down starts fresh.
		key = null;
		active = false;
	}
}
