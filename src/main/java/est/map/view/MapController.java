/*
 * Holds the map's camera state (center, fractional zoom, rotation in degrees, tilt) and turns
 * touch gestures and programmatic requests into changes to it, asking the attached MapHost to
 * redraw after changes. Pinch and rotate arrive through the TouchDispatcher callbacks. Taps, long
 * presses and drags go through a GestureDetector, which offers each to the enabled overlays in
 * list order before panning the map itself. Animated moves run as a MapAnimation on the host view
 * and interpolate from a MapState snapshot. initialize must run before any zoom or projection
 * change, because setZoom and setProjection use the projection and tile provider it creates.
 */
package est.map.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import est.map.projection.CylindricalProjection;
import est.map.projection.FlatProjection;
import est.map.projection.MapProjection;
import est.map.projection.MercatorProjection;
import est.map.projection.PlainProjection;
import est.map.projection.SphericalProjection;
import est.map.data.GeoPoint;
import est.map.data.TouchDispatcher;
import est.map.tileprovider.TileProvider;

import java.util.ArrayList;

public class MapController implements TouchDispatcher.TouchListener<Object>{
	// converts between gesture scale and zoom: zoom = log(scale) * INV_LOG_ZOOM_STEP
	private static final double INV_LOG_ZOOM_STEP = 1.0/Math.log(1.5384615384615383);	
	
	private MapProjection projection;
	private TileProvider tileProvider;
	/**
	 * Fractional zoom, kept within minZoom and maxZoom+2 of the projection by setZoom.
	 */
	private float zoom;
	private float rotation;
	/**
	 * Only written by setTiltEnabled; adjustTilt does not read it.
	 */
	private boolean tiltEnabled;
	private boolean rotationEnabled;
	private ArrayList<MapOverlay> overlays = new ArrayList<MapOverlay>();
	private GeoPoint center = new GeoPoint(0,0);	
	private float offsetX = 0;
	private float offsetY = 0;
	/**
	 * Tilt in degrees, stepped by one between 0 and 89 by adjustTilt.
	 */
	public float tilt = 0;	
	/**
	 * Mode 2 stops pinch gestures from changing rotation.
	 */
	private int orientationMode = 0;	
	private float density = 1f;		
	public int animationState = 0;    	
	public long lastUpdateTime = 0;

	private boolean interactionLocked = false;
	/**
	 * Targets of the most recent MapAnimation; unlockInteraction jumps straight to them.
	 */
	private float savedZoom = 0;
	private float savedRotation = 0;
	private GeoPoint savedCenter = null;
	
	protected Bitmap bitmap = null;
	protected Canvas canvas = null;
	public MapHost host = null;
	private TouchDispatcher<Object> touchDispatcher = new TouchDispatcher<Object>(this, false);
	private GestureDetector gestureDetector;	
	Context context;
	
	class MapAnimation extends Animation {
	    MapState startState;
	    boolean animatesZoom;
	    boolean animatesRotation;
	    boolean animatesCenter;
	    
	    /**
	     * Runs a 400 ms linear, non-repeating animation, and seeds the saved targets with the
	     * start values so an axis left unchanged keeps its start value on unlock.
	     */
	    void configure() {	    	
	    	setDuration(400);
	        setRepeatCount(0);
	        setFillAfter(false);
	        setInterpolator(new LinearInterpolator());

	    	animatesZoom = animatesRotation = animatesCenter = false;
	    	MapController.this.savedZoom = startState.zoom;
	    	MapController.this.savedRotation = startState.rotation;
	    	MapController.this.savedCenter = null;
	    }
	    
	    public MapAnimation(float targetZoom, MapState startState) {
	        this.startState = startState;
	        configure();
	    	setTargetZoom(targetZoom);
	    }

	    public MapAnimation(float targetZoom, float targetRotation, GeoPoint targetCenter, MapState startState) {
	        this.startState = startState;
	        configure();
	    	setTargetZoom(targetZoom);
	    	setTargetRotation(targetRotation);
	    	setTargetCenter(targetCenter);
	    }
	    
	    /**
	     * Zoom is only animated when the target differs from the start, so a zoom-only animation
	     * at a limit does nothing.
	     */
	    void setTargetZoom(float targetZoom) {	    	
	    	if (targetZoom != startState.zoom) {
	    		animatesZoom = true;
	    		MapController.this.savedZoom = targetZoom;
	    	}
	    }

	    void setTargetRotation(float targetRotation) {	    	
	    	if (targetRotation != startState.rotation) {
	    		animatesRotation = true;
		    	MapController.this.savedRotation = targetRotation;
		    }
	    }
	    
	    /**
	     * Center is animated even when the target equals the current center.
	     */
	    void setTargetCenter(GeoPoint targetCenter) {
    		animatesCenter = true;
    		MapController.this.savedCenter = targetCenter;
	    }
	    
	    @Override
	    public void applyTransformation(float interpolatedTime, Transformation t) {
	    	if(animatesZoom) {
	    		setZoom(startState.zoom + (savedZoom - startState.zoom)*interpolatedTime);
	    	}
	    	
	    	if(animatesRotation) {
	    		setRotation(startState.rotation + (savedRotation - startState.rotation)*interpolatedTime);
	    	}
	    	
	    	if (animatesCenter) {
	    		setCenter(new GeoPoint(
	    			startState.latitude+(savedCenter.getLatitude()-startState.latitude)*interpolatedTime,
	    			startState.longitude+(savedCenter.getLongitude()-startState.longitude)*interpolatedTime));
	    	}	    
    	}    	
    }	
	
	/**
	 * Density is read from the "themap" preferences with a default of 2.0. The gesture detector
	 * uses the given context, while the tile provider later gets the application context.
	 */
	public MapController(Context context){
		gestureDetector = new GestureDetector(context,new GestureHandler());		
		density = context.getSharedPreferences("themap", 0).getFloat("density", 2.0f);
		this.context = context.getApplicationContext();
	}
	
	@Override
	public Object getDragKey(TouchDispatcher.GestureInfo info) {
		// All gestures share one key, the controller itself, so the dispatcher treats the whole
		// map as a single draggable item.
		return this;
	}
	
	@Override
	public void onDragReleased(Object key, TouchDispatcher.GestureInfo info) {		
	}
	
	@Override
	public void applyTransform(Object key, TouchDispatcher.TransformSetter setter) {	
		// Seeds the dispatcher with the current scale, the inverse of the conversion in
		// onScaleGesture (zoom 0 gives scale 1, which maps back to zoom 0), and the rotation
		// converted from degrees to radians.
		setter.set(0, 0, true, (float) Math.exp(this.getZoom()/INV_LOG_ZOOM_STEP), false, 0, 0, true, this.getRotation()/180f*(float)Math.PI);
	}
	
	@Override
	public boolean onScaleGesture(Object key, TouchDispatcher.TransformSetter setter, TouchDispatcher.GestureInfo info) {
		// setZoom clamps the result, so pinching past a limit stops at that limit.
		setZoom((float)(Math.log(setter.getScale())*INV_LOG_ZOOM_STEP));
		if (getOrientationMode() != 2) {
			if(this.isRotationEnabled()) {
				// The gesture angle is in radians, and the map keeps degrees.
				setRotation(setter.getAngle()/(float)Math.PI*180f);	
			} else {
				setRotation(0);
			}
		}
		return true;
	}	
	
	public boolean onTouchEvent(MotionEvent me) {
		// The dispatcher gets the first chance at the event; the GestureDetector only sees events
		// it does not consume. The map always reports the event as handled.
		if(touchDispatcher != null && touchDispatcher.onTouchEvent(me)) {
			return true;
		}			
		
		if (gestureDetector.onTouchEvent(me)) {
		}		
		
		return true;
	}
	
	boolean canZoomOut(MapState ms) {
		return ms.zoom > projection.minZoom;
	}
	boolean canZoomIn(MapState ms) {
		// The upper bound of maxZoom+2 matches the clamp in setZoom.
		return ms.zoom < projection.maxZoom+2;
	}
	public void zoomIn() {
		if(host == null) {
			return;		
		}
		MapState ms = snapshot();
		if(!interactionLocked && canZoomIn(ms)) {
			// Animates one zoom unit from the current fractional zoom, for example from 12.3 to
			// 13.3. It does nothing without a host, while interaction is locked, or at the limit.
			MapAnimation a = new MapAnimation(getZoom() + 1, ms);
			this.host.getYourSelf().startAnimation(a);
		}
	}
	public void zoomOut() {
		if(host == null) {
			return;		
		}
		MapState ms = snapshot();
		if(!interactionLocked && canZoomOut(ms)) {
			MapAnimation a = new MapAnimation(getZoom() - 1, ms);
			this.host.getYourSelf().startAnimation(a);
		}
	}
	
	public void lockInteraction() {
		interactionLocked = true;
	}
	
	public void unlockInteraction() {
		interactionLocked = false;
		this.setZoom(this.savedZoom);
		this.setRotation(this.savedRotation);
		if (this.savedCenter != null) {
			this.setCenter(this.savedCenter);
		}		
	}
	
	public void animateTo(GeoPoint center, float zoom, float fallBackRotation, boolean animateRotation) {
		if(this.host == null) {
			return;		
		}

		MapState state = snapshot();
		// The rotation target is fallBackRotation only when animateRotation is set, otherwise the
		// current rotation. When rotation is disabled it is forced to 0, so animateTo(p, 14, 45,
		// true) ends at 0 degrees.
		float rotation = animateRotation ? fallBackRotation : state.rotation;
		rotation = isRotationEnabled() ? rotation : 0;
		MapAnimation a = new MapAnimation(zoom, rotation, center, state);
		this.host.getYourSelf().startAnimation(a);
	}
	
	public void initialize(MapProjection mapProjection, double latDegrees, double lonDegrees, int zoomLevel) {
		this.projection = mapProjection;
		// Each message from the tile provider triggers a redraw. The no-argument Handler binds to
		// the looper of the thread calling initialize.
		this.tileProvider = new TileProvider(context, projection, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				MapController.this.invalidateMap();
			}
		});
		
		this.overlays.add(new TileOverlay(tileProvider, 1));
		this.overlays.add(new TileOverlay(tileProvider, 0));
		// Center is set before setZoom, whose redraw then shows the final position. Rotation is
		// reset directly, without a redraw of its own.
		this.center.set(latDegrees, lonDegrees);
		this.setZoom((float)zoomLevel);
		this.rotation = 0;		
	}
	
	public synchronized void addOverlay(MapOverlay mo) {
		// Compared by identity, so adding the same overlay twice has no effect.
		for(MapOverlay ch : overlays) {
			if (ch == mo) return;
		}
		overlays.add(mo);
	}
	
	public ArrayList<MapOverlay> getOverlays() {
		// Returns the live list, so changes made by callers affect dispatch and drawing.
		return overlays;
	}

	public synchronized void setOrientationMode(int m) {
		this.orientationMode = m;
	}
	
	public int getOrientationMode() {
		return this.orientationMode;
	}
	
	public synchronized void setTiltEnabled(boolean enabled) {
		this.tiltEnabled = enabled;
		if(!tiltEnabled) {
			tilt = 0;
		}
		this.invalidateMap();
	}
	
	public synchronized void setRotationEnabled(boolean enabled) {
		this.rotationEnabled = enabled;
		if(!rotationEnabled) {
			rotation = 0;
		}
		this.invalidateMap();
	}
	public boolean isRotationEnabled() {
		return rotationEnabled;
	}
	
	public float getDensity() {
		return density;
	}
	
	public int getZoomLevel(){
		// The projection decides how a fractional zoom maps to an integer tile level.
		return projection.toZoomLevel(zoom);
	}

	public float getScaleFactor(){
		// Extra magnification beyond the integer level; if toZoomLevel(12.5) is 12, the factor is
		// 2^0.5, about 1.414.
		return (float)Math.pow(2, (double)(zoom-getZoomLevel()));
	}
	
	public float getRotation(){
		return rotation;
	}	
	
	public synchronized void setRotation(float rotation){
		this.rotation = rotation;		
		this.invalidateMap();
	}
	public synchronized void setZoom(float zoom) {
		// For example, a zoom below minZoom is stored as minZoom, and the tile provider is then
		// told the resulting integer level.
		if (zoom < projection.minZoom) {
			this.zoom = projection.minZoom;
		} else
		if (zoom > projection.maxZoom+2) {
			this.zoom = projection.maxZoom+2;
		} else {
			this.zoom = zoom;
		}
		tileProvider.setZoomLevel(getZoomLevel());
		invalidateMap();
	}
	
	public synchronized void moveTo(GeoPoint point, int zoom) {
		// Keeps the current rotation, because animateRotation is false.
		animateTo(point, zoom, this.rotation, false);
	}
	
	public synchronized void centerOn(GeoPoint point) {	
		animateTo(point, zoom, this.rotation, false);
	}
	
	public MapProjection getProjection(){
		return projection;
	}
	
	public synchronized void setProjection(MapProjection projection) {
		// The tile provider gets the new projection before the field changes and the map is
		// redrawn.
		tileProvider.setProjection(projection);
		this.projection = projection;
		invalidateMap();
	}
	
	public GeoPoint copyCenterInto(GeoPoint dest){
		// Reuses dest when given, so callers can avoid an allocation per call.
		if(dest==null){
			dest = new GeoPoint(this.center);
		}else{
			dest.set(this.center.getLatitude(), this.center.getLongitude());
		}
		return dest;
	}
	
	public synchronized void setCenter(GeoPoint center) {
		this.center.set(center.getLatitude(), center.getLongitude());
		this.invalidateMap();
	}
	
	public synchronized void setCenterZoom(double lat, double lon, float zoom) {
		this.center.set(lat, lon);
		// setZoom already redraws, so the following call adds a second redraw request.
		this.setZoom(zoom);
		this.invalidateMap();	
	}

	public float getZoom(){
		return zoom;
	}
	
	public void adjustTilt(boolean zoom) {
		// true raises tilt by one degree up to 89, and false lowers it down to 0; at either end
		// the call does nothing.
		if(zoom && this.tilt<89) {
			++this.tilt;
			this.invalidateMap();
			return;
		}
		if(!zoom && this.tilt>0) {
			--this.tilt;
			this.invalidateMap();
			return;
		}
	}
	
	public synchronized MapState snapshot(){
		// Synchronized so that the center, zoom and rotation come from one consistent state.
		// zoomLevel and scaleFactor are derived at capture time.
		MapState ms = new MapState();
		ms.latitude = center.getLatitude();
		ms.longitude = center.getLongitude();
		ms.zoom = zoom;
		ms.rotation = rotation;
		ms.offsetX = offsetX;
		ms.offsetY = offsetY;
		ms.tilt = tilt;
		ms.zoomLevel = this.getZoomLevel();
		ms.scaleFactor = this.getScaleFactor();
		ms.controller = this;		
		return ms;
	}
	
	public void invalidateMap(){
		if(this.host != null){
			this.host.redraw();
		}
	}
	
    public void scrollBy(float dx, float dy) {
    	synchronized(this) {
    		PointF sp = projection.toPixels(center.getLatitude(), center.getLongitude(), zoom, null);
    		// Rotates the screen delta by the map rotation into projection axes, then divides by
    		// density and scale factor to get projection pixels. At rotation 0, density 2 and
    		// scale 1, dx=10 moves the point by 5; at 90 degrees, x gains dy and y loses dx.
    		sp.x += (dx*Math.cos(Math.PI*rotation/180)+dy*Math.sin(Math.PI*rotation/180))/density/getScaleFactor();
    		sp.y += (-dx*Math.sin(Math.PI*rotation/180)+dy*Math.cos(Math.PI*rotation/180))/density/getScaleFactor();
    		// center is passed as the target argument of fromPixels.
    		projection.fromPixels(sp.x, sp.y, zoom, center);
    		invalidateMap();
    	}
    }
    
	public synchronized boolean onScrollOverlays(MotionEvent e1, MotionEvent e2, float dx, float dy) {
		// Overlays are tried in list order, skipping disabled ones, and the first to return true
		// stops the search; in initialize the two tile overlays are added first.
		for(MapOverlay mo: overlays){
			if (!mo.isEnabled()) continue;
			if (mo.onScroll(e1, e2, dx, dy, this)) {
				return true;
			}	
		}	
		return false;
	}
	
	public synchronized boolean onTapOverlays(MotionEvent e) {
		for(MapOverlay mo: overlays){
			if (!mo.isEnabled()) continue;
			if (mo.onSingleTap(e,this)) {
				return true;
			}
		}	
		return false;
	}	
	
	public synchronized void onLongPressOverlays(MotionEvent e) {
		for(MapOverlay mo: overlays){
			if (!mo.isEnabled()) continue;
			if (mo.onLongPress(e, this)) {
				return;
			}	
		}
	}
	
	public int getViewWidth() {
		if(this.host != null) {
			return this.host.getYourSelf().getWidth();
		}
		// 1000 is the fallback size while no host is attached.
		return 1000;
	}
	
	public int getViewHeight() {
		if(this.host != null) {
			return this.host.getYourSelf().getHeight();
		}
		return 1000;
	}
	
	public RectF getVisibleBounds() {
		MapState ms = snapshot();
		
		// View size in device pixels converted into projection pixels at the integer level; for
		// example, width 1080, density 2 and scale 1.5 give 360.
		float w = this.getViewWidth()/getDensity()/ms.scaleFactor;
		float h = this.getViewHeight()/getDensity()/ms.scaleFactor;
		
		PointF sc = projection.toPixels(ms.latitude, ms.longitude, ms.zoomLevel, null);
		Rect srect = new Rect();
		// The box is centered on the map center. Its corners are truncated to int before being
		// converted back to geographic coordinates.
		srect.left = (int)(sc.x - w/2); srect.right = (int)(srect.left + w);
		srect.top = (int)(sc.y - h/2); srect.bottom = (int)(srect.top + h);
		
		GeoPoint tl = projection.fromPixels(srect.left, srect.top, ms.zoomLevel, null);
		GeoPoint br = projection.fromPixels(srect.right, srect.bottom, ms.zoomLevel, null);
		
		// The RectF holds latitude and longitude, not x and y: left and top are the top-left
		// latitude and longitude, right and bottom the bottom-right ones.
		return new RectF((float)(tl.getLatitude()),
						(float)(tl.getLongitude()),
						(float)(br.getLatitude()),
						(float)(br.getLongitude()));
	}
	
	private class GestureHandler implements GestureDetector.OnGestureListener {

		public GestureHandler(){
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent e){
			// A tap no overlay handles is reported as unhandled and does not move the map.
			boolean result = onTapOverlays(e);
			if(result) {
				return true;
			}
			return false;			
		}
		
		@Override
		public void onShowPress(MotionEvent e) {			
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			onLongPressOverlays(e);			
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
			// An overlay that consumes the scroll stops the map from panning.
			if(onScrollOverlays(e1,e2,dx,dy)) {
				return true;
			}
			scrollBy(dx, dy);
			return true;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float arg2, float arg3) {			
			return true;
		}		
	}
	
	public void setDensityMode(int mode, Context context) {
		// Mode 0 selects density 1.0 and any other mode selects 2.0. The value is written
		// synchronously with commit.
		if(mode == 0) {
			this.density = 1.0f;			
		} else {
			this.density = 2.0f;
		}
		context.getSharedPreferences("themap", 0).edit().putFloat("density", this.density).commit();		
		invalidateMap();
	}
	
	public int getDensityMode(Context context) {
		// Reads the stored preference rather than the field, and returns 1 when nothing is stored,
		// since the default is 2.0.
		if(context.getSharedPreferences("themap", 0).getFloat("density", 2.0f) == 2.0f) {
			return 1;
		} else {
			return 0;
		}
	}
	
	public static MapProjection createProjection(int i) {
		switch(i) {
		// Unknown indices fall through to the same FlatProjection as index 0.
		default:
		case 0:	return new FlatProjection();
		case 1:	return new PlainProjection();
		case 2:	return new SphericalProjection();		
		case 3:	return new MercatorProjection();		
		case 4:	return new CylindricalProjection();
		}
	}
}
