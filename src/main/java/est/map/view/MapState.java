/*
 * Holds a copy of the controller's view state and converts geographic points into projection
 * pixels and screen positions, using the controller's projection, view size and density. The
 * corner fields stay null until setCorners runs.
 */
package est.map.view;

import android.graphics.PointF;

import est.map.data.GeoPoint;

public class MapState {
	public MapController controller;
	public double latitude; 
	public double longitude;
	public float scaleFactor;
	public int zoomLevel;
	public float tilt;
	public float offsetX;
	public float offsetY;
	public float zoom;
	public float rotation;
	
	public GeoPoint topLeft;
	public GeoPoint bottomRight;
	public PointF topLeftPixel;
	public PointF bottomRightPixel;
	
	public PointF toPixel(double lat, double lng, PointF p) {
		// Always uses a fixed zoom of 17, whatever the current level.
		return controller.getProjection().toPixels(lat, lng, 17f, p);
	}

	public PointF toPixel(GeoPoint p, PointF dst) {
		return toPixel(p.getLatitude(), p.getLongitude(), dst);
	}

	/**
	 * Takes the offset from the center at the integer level, rotates it, then scales it by
	 * scaleFactor and density around the view center. At rotation 0, offset (10,0), scale 1.5 and
	 * density 2, x is half the width plus 30.
	 */
	public PointF toScreen(double lat, double lng, PointF dst) {
		PointF p0 = controller.getProjection().toPixels(latitude, longitude, zoomLevel, null);
		PointF p = controller.getProjection().toPixels(lat, lng, zoomLevel, dst);
		float px = p.x - p0.x;
		float py = p.y - p0.y;
		float cr = (float)Math.cos(Math.toRadians(rotation));
		float sr = (float)Math.sin(Math.toRadians(rotation));
		p.x = controller.getViewWidth()/2f + scaleFactor*(px*cr - py*sr)*controller.getDensity();
		p.y = controller.getViewHeight()/2f + scaleFactor*(px*sr + py*cr)*controller.getDensity();
		return p;
	}

	public PointF toPixelAtZoom(double lat, double lng, PointF p) {
		return controller.getProjection().toPixels(lat, lng, zoom, p);
	}
	
	public PointF scaleToZoom17(PointF p, PointF dst) {
		if(dst == null) {
			dst = new PointF();
		}
		// At zoomLevel 15, s is 4, so (400,800) becomes (100,200).
		float s = (float)Math.pow(2, 17-zoomLevel);
		dst.set(p.x/s, p.y/s);
		return dst;
	}	
	
	public void setCorners(GeoPoint tl, GeoPoint br) {
		topLeft = tl;
		bottomRight = br;
		topLeftPixel = controller.getProjection().toPixels(topLeft.getLatitude(), topLeft.getLongitude(), zoomLevel, null);
		bottomRightPixel = controller.getProjection().toPixels(bottomRight.getLatitude(), bottomRight.getLongitude(), zoomLevel, null);
	}
	
}
