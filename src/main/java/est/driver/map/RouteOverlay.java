/*
 * Holds a route as a list of points and draws it as a two-tone line. addPoints replaces the route
 * with copies of the given points. draw projects the points once through state.toPixel and caches
 * them. Each frame it then builds a Path only from runs whose bounding box meets the visible area,
 * dropping points within a pixel of the last vertex. The path is stroked twice, a wide dark line
 * under a narrower light one.
 */
package est.driver.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import est.map.view.MapOverlay;
import est.map.view.MapState;

import java.util.ArrayList;

public class RouteOverlay extends MapOverlay {

    public Paint routePaint;
    private final Path routePath;
    private final PointF startScratch;
    private final PointF pointScratch;
    /**
     * Bounding box of the projected points passed since the last drawn vertex, tested against the
     * visible area to decide whether the pending segment can be seen.
     */
    private final RectF dirtyRect;
    private ArrayList<PointF> points;
    /**
     * Cache of the points projected by state.toPixel, filled on the first draw after reset or
     * addPoints and reused by later draws.
     */
    private ArrayList<PointF> projectedPoints;

    public RouteOverlay() {
        this.routePaint = new Paint();
        this.routePath = new Path();
        // startScratch and pointScratch are reused outputs for scaleToZoom17, so the draw loop
        // allocates no PointF per point.
        this.startScratch = new PointF();
        this.pointScratch = new PointF();
        this.dirtyRect = new RectF();

        this.routePaint.setAntiAlias(true);
        this.routePaint.setStrokeWidth(10);
        this.routePaint.setStrokeCap(Paint.Cap.ROUND);
        this.routePaint.setStrokeJoin(Paint.Join.ROUND);
        this.routePaint.setStyle(Paint.Style.STROKE);
        reset();
    }

    public void reset() {
        // New lists instead of clear(), which also empties the projection cache so the next draw
        // reprojects.
        this.points = new ArrayList<>();
        this.projectedPoints = new ArrayList<>();
    }

    public void addPoints(PointF[] points) {
        reset();
        // Null input or fewer than two points cannot form a segment and leave the route empty.
        if (points != null && points.length >= 2) {
            Log.d("anddr", "path added " + points.length + " items");
            // Points are copied by value, so later changes to the caller's PointF objects don't
            // move the route; if the copy throws, for instance on a null element, the partial
            // route is discarded.
            try {
                for (PointF point : points)
                    this.points.add(new PointF(point.x, point.y));
            } catch (Exception ex) {
                this.points.clear();
            }
        }
    }

    @Override
    public void draw(Canvas canvas, MapState state) {
        int size = this.points.size();
        // Same two-point rule as addPoints.
        if (size < 2) {
            return;
        }
        if (this.projectedPoints.size() == 0)
            for (PointF pt : this.points) {
                this.projectedPoints.add(state.toPixel(pt.x, pt.y, null));
            }

        // The visible corners are projected at zoom 17 like the route points, so the clip test
        // compares like with like.
        PointF screenA = state.toPixel(state.topLeft, null);
        PointF screenB = state.toPixel(state.bottomRight, null);
        RectF clipRect = new RectF(screenA.x, screenA.y, screenB.x, screenB.y);
        this.routePath.rewind();
        // The walk starts at the last point and moves toward the first, so the path runs from the
        // route's end to its start.
        PointF prevPoint = this.projectedPoints.get(size - 1);
        PointF startPoint = null;
        this.dirtyRect.set(prevPoint.x, prevPoint.y, prevPoint.x, prevPoint.y);
        // walk the route backwards, skipping segments outside the visible area and points closer than a pixel
        for (int i = size - 2; i >= 0; --i) {
            PointF currentPoint = this.projectedPoints.get(i);
            this.dirtyRect.union(currentPoint.x, currentPoint.y);
            // When the box spanning the points since the last vertex misses the screen, the run
            // breaks: startPoint is cleared so the next visible segment opens a new subpath with
            // moveTo.
            if (!RectF.intersects(clipRect, this.dirtyRect)) {
                startPoint = null;
            } else {
                if (startPoint == null) {
                    // A new subpath starts at the previous point, scaled and then shifted into
                    // canvas coordinates by the top-left pixel.
                    startPoint = state.scaleToZoom17(prevPoint, this.startScratch);
                    float startX = startPoint.x - state.topLeftPixel.x;
                    float startY = startPoint.y - state.topLeftPixel.y;
                    this.routePath.moveTo(startX, startY);
                }
                PointF pt19 = state.scaleToZoom17(currentPoint, this.pointScratch);
                // Manhattan distance of at most one pixel from the last vertex is skipped; a move
                // of (0.4, 0.5) sums to 0.9 and is dropped, and since prevPoint and dirtyRect are
                // not advanced, the box keeps growing until a point lies far enough away.
                if (Math.abs(pt19.x - startPoint.x) + Math.abs(pt19.y - startPoint.y) <= 1) {
                    continue;
                }
                float lineX = pt19.x - state.topLeftPixel.x;
                float lineY = pt19.y - state.topLeftPixel.y;
                this.routePath.lineTo(lineX, lineY);
                // startPoint aliases startScratch, so writing into it records the new last vertex
                // without allocating; dirtyRect then restarts at this point.
                startPoint.x = pt19.x;
                startPoint.y = pt19.y;
                this.dirtyRect.set(currentPoint.x, currentPoint.y, currentPoint.x, currentPoint.y);
            }
            prevPoint = currentPoint;
        }
        // The dark 10 px stroke goes first and the light 7 px stroke on top, leaving a 1.5 px dark
        // edge on each side; the width set in the constructor is overwritten here.
        this.routePaint.setStrokeWidth(10f);
        this.routePaint.setColor(0xff325e20);
        canvas.drawPath(this.routePath, this.routePaint);
        this.routePaint.setStrokeWidth(7f);
        this.routePaint.setColor(0xff84cd68);
        canvas.drawPath(this.routePath, this.routePaint);
    }
}
