/*
 * Keeps a track as geographic points and projects them to pixels once, on the first draw after
 * they change. Each draw builds one Path from the newest point backward and includes only the runs
 * whose area touches the visible view. addPoints replaces the points and clears the pixel cache.
 */
package est.driver.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import est.driver.user.GeoFence;
import est.map.data.GeoPoint;
import est.map.view.MapOverlay;
import est.map.view.MapState;

import java.util.ArrayList;

/**
 * Overlay that draws a polyline on the map.
 */
public class TrackOverlay extends MapOverlay {
	/**
	 * geoPoints comes from addPoints. projectedPoints holds their pixels in the same order, filled
	 * lazily by draw and emptied by reset.
	 */
	private ArrayList<GeoPoint> geoPoints;
	private ArrayList<PointF> projectedPoints;
    /** The paint used to draw the line on the map using the canvas. */
    protected Paint paint;

    /**
     * Reused on every draw. startScratch holds the start of the current run and is updated in
     * place.
     */
    private final Path path = new Path();
    private final PointF startScratch = new PointF();
    private final PointF pointScratch = new PointF();
    private final RectF dirtyRect = new RectF();

    public TrackOverlay( int color ) {
        super();
        paint = new Paint();
        paint.setColor( color );
        paint.setAntiAlias( true );
        paint.setStrokeWidth( 2f );
        paint.setStyle( Paint.Style.STROKE );
        reset();
    }

	public void reset()
	{
		this.geoPoints = new ArrayList<>();
		this.projectedPoints = new ArrayList<>();
	}

    @Override
    public void draw(Canvas canvas, MapState state) {
		final int size = geoPoints.size();
		if (size < 2)
			return;

        // The cache is filled only when it is empty, so reset is the only way to force a new
        // projection.
        if (projectedPoints.size() == 0) {
			for (GeoPoint gp : geoPoints) {
				projectedPoints.add(state.toPixel(gp, null));
			}
        }

		PointF ptLeftTop = state.toPixel(state.topLeft, null);
		PointF ptRightBottom = state.toPixel(state.bottomRight, null);
		RectF viewRect = new RectF(ptLeftTop.x, ptLeftTop.y, ptRightBottom.x, ptRightBottom.y);
		path.rewind();
		PointF last = projectedPoints.get(size - 1);
		PointF start = null;
		dirtyRect.set(last.x, last.y, last.x, last.y);
		// dirtyRect bounds everything from the last drawn point to the current one. When it misses
		// the view, start is cleared so the next visible point opens a new subpath with moveTo.
		for (int i = size-2; i >= 0; --i) {
			PointF current = projectedPoints.get(i);
			dirtyRect.union(current.x, current.y);
			if (!RectF.intersects(viewRect, dirtyRect)) {
				start = null;
				last = current;
				continue;
			}
			if (start == null) {
				start = state.scaleToZoom17(last, startScratch);
				float sx = start.x - state.topLeftPixel.x;
				float sy = start.y - state.topLeftPixel.y;
				path.moveTo(sx, sy);
			}
			PointF point = state.scaleToZoom17(current, pointScratch);
			// A point is skipped when its Manhattan distance from the run start is at most 1
			// pixel, for example 0.4 + 0.5 = 0.9. dirtyRect keeps growing meanwhile.
			if (Math.abs(point.x - start.x) + Math.abs(point.y - start.y) <= 1f) continue;
			float px = point.x - state.topLeftPixel.x;
			float py = point.y - state.topLeftPixel.y;
			path.lineTo(px, py);
			start.x = point.x;
			start.y = point.y;

			last = current;
			dirtyRect.set(last.x, last.y, last.x, last.y);
		}
		canvas.drawPath(path, paint);
    }

    /**
     * Coordinates are narrowed to float. With null or empty input the overlay stays empty, and
     * draw returns early because it has fewer than 2 points.
     */
    void addPoints(ArrayList<GeoFence.GeoPoint2> points)
	{
		reset();
		if (points == null || points.size() == 0)
			return;
		for(GeoFence.GeoPoint2 pt:points)
		{
			this.geoPoints.add(new GeoPoint((float)pt.lat, (float)pt.lon));
		}
	}

}
