/*
 * Draws the driver's car on the map as a rotated bitmap, with a faint translucent accuracy circle
 * when the fix is coarse. updatePosition fills position, bearing and radius, and both draw
 * overloads read them. position keeps latitude in x and longitude in y, and both draw paths
 * project that pair through MapState. The circle overload skips drawing until a position exists.
 */
package est.driver.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import est.driver.gps.TrackPoint;
import est.map.view.MapOverlay;
import est.map.view.MapState;

public class CarMarker extends MapOverlay {
    public PointF position;
    public float bearing = 0f;
    /**
     * Accuracy in metres copied from the latest fix; it stays 0 until updatePosition runs, which
     * keeps the circle hidden.
     */
    float radius = 0.0f;
    Matrix matrix;
    public Bitmap icon;
    public PointF screenPoint = new PointF();
    /**
     * Reused output of the zoom-level projection in the circle draw, so no PointF is allocated per
     * frame.
     */
    public PointF markerPoint = new PointF();
    Paint bitmapPaint = new Paint();

    Paint fillPaint = new Paint();
    Paint strokePaint = new Paint();

    public CarMarker() {
        super();
        matrix = new Matrix();

        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setFilterBitmap(true);

        fillPaint.setAntiAlias(true);
        fillPaint.setColor(0x0f000000);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint.setAntiAlias(true);
        strokePaint.setColor(0x3f000000);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Draws only the accuracy ring; the icon is drawn by the overload that takes a clip rect.
     */
    @Override
    public void draw(Canvas canvas, MapState state) {
        if(position == null)
            return;
        // Only fixes with accuracy worse than 20 m get a ring; a radius of 15 draws nothing.
        if(radius > 20.0f) {
            state.toPixelAtZoom(position.x, position.y, markerPoint);
            final PointF cornerA = state.topLeftPixel;

            // accuracy circle, converted from metres to pixels at the current zoom
            float chLat = (float)state.controller.getProjection().metersPerPixel(position.x, state.zoomLevel);
            // Converts metres to pixels: 50 m at 2.5 m per pixel gives a 20 px radius.
            float mRadius = radius / chLat;

            // Subtracting the top-left pixel turns world pixels into canvas coordinates; the same
            // circle is filled, then outlined.
            canvas.drawCircle(markerPoint.x - cornerA.x, markerPoint.y - cornerA.y, mRadius, fillPaint);
            canvas.drawCircle(markerPoint.x - cornerA.x, markerPoint.y - cornerA.y, mRadius, strokePaint);
        }
    }

    public boolean updatePosition(TrackPoint location, TrackPoint lastLocation) {
        if(position == null)
            position = new PointF();

        // An unchanged fix returns false and leaves bearing and radius as they were.
        if(position.x != (float)location.latitude || position.y != (float)location.longitude) {
            position.x = (float)location.latitude;
            position.y = (float)location.longitude;
            // A previous point with receivedAt 0 counts as absent, and the bearing falls back to
            // 0.
            if(lastLocation != null && lastLocation.receivedAt != 0)
                bearing = (float)location.bearingTo(lastLocation);
            else
                bearing = 0;
            radius = location.accuracy;

            return true;
        } else
            return false;
    }

    /**
     * Reads position and icon directly, so updatePosition and an icon must be set before this
     * runs.
     */
    @Override
    public void draw(Canvas canvas, MapState state, Rect clip) {
        // The icon is centred on the origin first, so the rotation below turns it about its middle
        // rather than its corner.
        matrix.setTranslate(- icon.getWidth() / 2, - icon.getHeight() / 2);
        PointF screen = state.toScreen(position.x, position.y, null);
        // Adds the map's own rotation, so the car keeps its heading when the map is rotated; the
        // final translate then moves it onto the screen point.
        matrix.postRotate(bearing + state.rotation);
        matrix.postTranslate(screen.x, screen.y);
        canvas.drawBitmap(icon, matrix, bitmapPaint);
    }

}
