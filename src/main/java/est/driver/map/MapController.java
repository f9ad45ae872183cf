/*
 * Connects the est.map view controller, its overlays and the map screen's buttons into one driver
 * map screen. attach must run first. It reuses the controller stored on the Driver or creates it,
 * builds the map view unless the stored map source is -1, wires every button and then applies the
 * starting mode. The int mode, from 0 to 5, decides which buttons show, whether the map follows
 * the car and whether the external navigation button appears. toggleFollow, onResume (fired on
 * each scroll) and restoreState change it. startRefresh runs refreshCar on a timer thread once a
 * second, and refreshCar posts the redraw or recentering back to the view. Map source, cache mode
 * and scale live in SharedPreferences and are offered through buildMenu.
 */
package est.driver.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import est.driver.ESTActivity;
import est.driver.ESTApp;
import app.driver.common.TransitionType;
import app.driver.common.Values;
import est.driver.gps.TrackPoint;
import est.driver.items.MenuAdapter2;
import est.driver.items.MenuAdapter2.MenuItem2;
import est.driver.json.OrderRequest;
import est.driver.json.PdaAddress;
import est.driver.plus.R;
import est.driver.user.CurrentLocation;
import est.driver.user.Driver;
import est.driver.user.GraphicSettings;
import est.driver.utils.externalNavigation.NavigationAddress;
import est.driver.utils.externalNavigation.NavigatorLauncher;
import est.map.data.GeoPoint;
import est.map.projection.FlatProjection;
import est.map.projection.MapProjection;
import est.map.view.EstMapView;
import est.map.view.MapHost;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MapController implements MapResumeListener {
    /**
     * Receives mode-button presses and selected regions. When it is null, notifyModeChanged and
     * onRectSelected do nothing, but setMapSource(-1) calls it without a check and so needs it
     * set.
     */
    MapListener listener;

    /**
     * Mode passed to attach. attachMapView applies it again whenever the map view is rebuilt after
     * being switched off, rather than the current mode.
     */
    int initialMode;

    /**
     * Weak references, so this object does not keep the app or the screen view alive. Most methods
     * call get() without a null check, so they require both to still be reachable.
     */
    WeakReference<ESTApp> appRef;
    WeakReference<View> viewRef;
    FrameLayout zoomInButton;
    FrameLayout zoomOutButton;
    FrameLayout pitchUpButton;
    FrameLayout pitchDownButton;

    FrameLayout setPositionButton;
    LinearLayout selectRegionLayout;
    FrameLayout selectRegion;
    ImageView notifArrow;
    TextView notifText;
    FrameLayout mapButtons;
    FrameLayout screenModeButton;
    FrameLayout externalNavButton;
    FrameLayout mapTouch;

    TextView mapInfo;
    TextView copyright;
    // from 0 to 5
    int mode = 0;

    /**
     * Static overlays are created once, together with the controller stored in driver.mapView.
     * Every later attach that finds that controller already present reuses them.
     */
    static TrackOverlay trackOverlay;
    static RouteOverlay routeOverlay;
    static CarMarker carMarker;
    static GestureOverlay gestureOverlay;

    /**
     * True while the map keeps recentering on the car. setMode sets it for every mode except 2, 4
     * and 5. Scrolling clears it, and so does refreshCar in the free modes.
     */
    boolean followCar = false;
    /**
     * Holds only the timer from the latest startRefresh call; it is null after stopRefresh.
     */
    Timer refreshTimer = null;
    TrackPoint trackPoint = new TrackPoint();


    /**
     * Requires parentView to contain every view id looked up below. useAwt disables rotation and
     * tilt on the shared controller and is passed to the new EstMapView.
     */
    public void attach(ESTApp app, View parentView, Bundle savedInstanceState, MapListener mapListener, int initialMode, boolean useAwt) {
        appRef = new WeakReference<>(app);
        viewRef = new WeakReference<>(parentView);

        SharedPreferences prefs = app.getPrefs();
        // A map source of -1 means the map is switched off. No view is created, and the buttons
        // that depend on mapHost ignore clicks.
        int mapSource = prefs.getInt("mapSource", 0);
        Driver driver = app.user;

        // The controller is kept on the Driver so it survives recreation of this screen. Only the
        // first attach creates it and its overlays with a start zoom of 16; later calls keep the
        // camera it already has.
        if (driver.mapView == null) {
            mapController = new est.map.view.MapController(app);
            MapProjection projection = est.map.view.MapController.createProjection(mapSource);
            // A stored cache mode of 0 is replaced by 1 before it reaches the projection.
            // setMapSource does the same.
            int useScaleKind = prefs.getInt("mapSourceIU", 1);
            if (useScaleKind == 0)
                useScaleKind = 1;
            projection.cacheMode = useScaleKind;
            double lat = driver.location.current.latitude;
            double lon = driver.location.current.longitude;
            // A current latitude of exactly 0 is taken to mean no current fix yet, so the last fix
            // supplies both coordinates.
            if (lat == 0) {
                // current location did not yet arrived
                // use last fix instead
                lat = driver.location.lastFix.latitude;
                lon = driver.location.lastFix.longitude;
            }
            mapController.initialize(
                    projection,
                    lat, lon, 16);

            trackOverlay = new TrackOverlay(Color.GREEN);
            mapController.addOverlay(trackOverlay);

            routeOverlay = new RouteOverlay();
            mapController.addOverlay(routeOverlay);

            carMarker = new CarMarker();
            carMarker.icon = BitmapFactory.decodeResource(app.getResources(), R.drawable.nav_arrow);
            mapController.addOverlay(carMarker);

            gestureOverlay = new GestureOverlay();
            mapController.addOverlay(gestureOverlay);

            driver.mapView = mapController;
        } else {
            mapController = driver.mapView;
        }

        mapController.setRotationEnabled(!useAwt);
        mapController.setTiltEnabled(!useAwt);

        this.initialMode = initialMode;
        this.listener = mapListener;
        FrameLayout mapViewContainer = parentView.findViewById(R.id.flMapView);


        if (mapSource >= 0) {
            Context ca = parentView.getContext();
            // The map view fills flMapView, and a transparent FrameLayout is stacked above it in
            // the same container. setMapSource(-1) later removes both together.
            mapHost = new EstMapView(ca, useAwt);
            mapHost.attachController(mapController);
            mapViewContainer.addView(
                    mapHost.getYourSelf(), new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            FrameLayout touchLevel = new FrameLayout(ca);
            touchLevel.setBackgroundColor(Color.TRANSPARENT);
            mapViewContainer.addView(touchLevel, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            // The host is also detached from the shared controller, because that controller may
            // still hold a host from an earlier screen.
            mapHost = null;
            mapController.host = null;
        }

        zoomOutButton = parentView.findViewById(R.id.flZoomOut);
        zoomInButton = parentView.findViewById(R.id.flZoomIn);
        setPositionButton = parentView.findViewById(R.id.flSetPosition);
        screenModeButton = parentView.findViewById(R.id.flScreenMode);
        externalNavButton = parentView.findViewById(R.id.flExternalNavigator);
        mapButtons = parentView.findViewById(R.id.flMapButtons);
        mapTouch = parentView.findViewById(R.id.flMapTouch);
        pitchUpButton = parentView.findViewById(R.id.flPitchF);
        pitchDownButton = parentView.findViewById(R.id.flPitchB);
        mapInfo = parentView.findViewById(R.id.tvMapInfo);
        selectRegion = parentView.findViewById(R.id.flSelectRegion);
        selectRegionLayout = parentView.findViewById(R.id.llSelectRegion);
        notifArrow = parentView.findViewById(R.id.ivNotifArrow);
        notifText = parentView.findViewById(R.id.tvNotif);
        copyright = parentView.findViewById(R.id.tvCopyright);
        // Called after the mapHost decision because visibility depends on whether a map view
        // exists.
        updateCopyrightVisibility();

        externalNavButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every link of the chain is checked because the button can be pressed with or
                // without an active order.
                if (ESTApp.instance != null && ESTApp.instance.user != null && ESTApp.instance.user.orderQueue != null && ESTApp.instance.user.orderQueue.current != null) {
                    OrderRequest order = ESTApp.instance.user.orderQueue.current;
                    int status = Values.unboxInt(order.getStatusCode());
                    // For statuses 2 and 4 only the single address from getPickupAddress is
                    // navigated to. Otherwise the list from getDestinations is used.
                    if (status == 2 || status == 4) {
                        PdaAddress address = order.getPickupAddress();
                        if (address != null && address.getLatitude() != null && address.getLongitude() != null) {
                            ESTApp.instance.externalNavigator.navigateTo(address.getLatitude(), address.getLongitude());
                        }
                    } else {
                        // Null destinations count as an empty list, and any destination lacking a
                        // coordinate is dropped. For example, three destinations with one missing
                        // a longitude leave two usable points, which opens the numbered point
                        // list. Exactly one usable point launches the navigator directly, and none
                        // does nothing.
                        PdaAddress[] addresses = order.getDestinations() != null ? order.getDestinations() : new PdaAddress[0];
                        ArrayList<PdaAddress> pdaAddresses = new ArrayList<>();
                        for (PdaAddress address : addresses) {
                            if (address != null && address.getLatitude() != null && address.getLongitude() != null) {
                                pdaAddresses.add(address);
                            }
                        }
                        if (pdaAddresses.size() > 1) {
                            ArrayList<NavigationAddress> navigationAddresses = new ArrayList<>();
                            int number = 1;
                            for (PdaAddress pda : pdaAddresses) {
                                navigationAddresses.add(new NavigationAddress(number, pda.getTitle(), pda.getLatitude(), pda.getLongitude()));
                                number++;
                            }
                            // Maps the current mode to the value passed to showNavigationPoints:
                            // mode 0 gives 1, mode 1 gives 2 and mode 3 gives 3. Every other mode
                            // leaves 0.
                            int mapNum = 0;
                            switch (mode) {
                                case 0:
                                    mapNum = 1;
                                    break;
                                case 1:
                                    mapNum = 2;
                                    break;
                                case 2:
                                    break;
                                case 3:
                                    mapNum = 3;
                                    break;
                                case 4:
                                    break;
                            }
                            if (ESTApp.instance.getActivity() != null) {
                                ESTApp.instance.getActivity().showNavigationPoints(navigationAddresses, mapNum, TransitionType.Next);
                            }
                        } else if (pdaAddresses.size() == 1) {
                            PdaAddress pda = pdaAddresses.get(0);
                            ESTApp.instance.externalNavigator.navigateTo(pda.getLatitude(), pda.getLongitude());
                        }
                    }
                }
            }
        });

        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mapController.zoomOut();
            }
        });

        pitchUpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mapController.adjustTilt(true);
            }
        });
        pitchDownButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mapController.adjustTilt(false);
            }
        });

        zoomInButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mapController.zoomIn();
            }
        });

        setPositionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both this button and the screen-mode button do nothing while the map is off.
                if (mapHost == null)
                    return;
                toggleFollow();
            }
        });

        screenModeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mapHost == null)
                    return;
                notifyModeChanged();
            }
        });

        // Registering a listener makes mapTouch clickable. In mode 0, the only mode where it is
        // visible, it therefore takes taps over the compact map and does nothing with them.
        mapTouch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ignore
            }
        });

        selectRegion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onRectSelected();
            }
        });

        // Loads the stored track and route into the shared overlays. The track's addPoints clears
        // its pixel cache, so the track is projected again on the next draw.
        trackOverlay.addPoints(driver.connection.getPoints());
        routeOverlay.addPoints(driver.pathOrder.points);
        TrackPoint current = driver.location.getBestLocation();
        carMarker.updatePosition(current, driver.location.previous);
        // From here on, scrolling the map calls onResume on this object.
        gestureOverlay.resumeListener = this;
        setMode(this.initialMode);
        // Applies the density mode stored for the app context to the controller again.
        setScale(getScale());
    }

    /**
     * Rebuilds the map view when setMapSource turns the map back on. Unlike attach, it uses the
     * application context and the primitive-graphics setting instead of useAwt. It finishes by
     * applying initialMode, not the mode that was current before.
     */
    void attachMapView(MapProjection projection) {
        mapController.setProjection(projection);

        Context applicationContext = appRef.get().getApplicationContext();
        mapHost = new EstMapView(applicationContext, GraphicSettings.isPrimitiveGraphic());
        mapHost.attachController(mapController);
        View parentView = viewRef.get();
        FrameLayout mapViewContainer = parentView.findViewById(R.id.flMapView);
        mapViewContainer.addView(
                mapHost.getYourSelf(), new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout touchLevel = new FrameLayout(parentView.getContext());
        touchLevel.setBackgroundColor(Color.TRANSPARENT);
        mapViewContainer.addView(touchLevel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setMode(initialMode);
    }

    /**
     * mapController is the shared est.map controller taken from driver.mapView. mapHost is the
     * on-screen view and is null while the map is off, so most actions check it first.
     */
    private est.map.view.MapController mapController;
    private MapHost mapHost;

    /**
     * Mode 0 is a compact map with only the screen-mode button and a tap shield. Mode 1 is full
     * screen and follows the car, and mode 2 is its free counterpart with a locate button. Mode 3
     * follows the car without a screen-mode button, and mode 4 is its free counterpart. Mode 5 is
     * region selection. Any value outside 0 to 5 leaves the views as they are but is treated as
     * following.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == 0) {
            mapButtons.setVisibility(View.INVISIBLE);
            screenModeButton.setVisibility(View.VISIBLE);
            screenModeButton.setBackgroundResource(R.drawable.map_fullscreen);
            mapTouch.setVisibility(View.VISIBLE);
            centerOnCar(false, true);
        } else if (mode == 1) {
            mapButtons.setVisibility(View.VISIBLE);
            screenModeButton.setVisibility(View.VISIBLE);
            screenModeButton.setBackgroundResource(R.drawable.map_smallscreen);
            setPositionButton.setVisibility(View.INVISIBLE);
            mapTouch.setVisibility(View.GONE);
            centerOnCar(false, true);
        } else if (mode == 2) {
            mapButtons.setVisibility(View.VISIBLE);
            screenModeButton.setVisibility(View.VISIBLE);
            screenModeButton.setBackgroundResource(R.drawable.map_smallscreen);
            setPositionButton.setVisibility(View.VISIBLE);
            setPositionButton.setBackgroundResource(R.drawable.map_locate_car);
            mapTouch.setVisibility(View.GONE);
        } else if (mode == 3) {
            mapButtons.setVisibility(View.VISIBLE);
            screenModeButton.setVisibility(View.GONE);
            mapTouch.setVisibility(View.GONE);
            setPositionButton.setVisibility(View.INVISIBLE);
            centerOnCar(false, true);
        } else if (mode == 4) {
            mapButtons.setVisibility(View.VISIBLE);
            screenModeButton.setVisibility(View.INVISIBLE);
            setPositionButton.setVisibility(View.VISIBLE);
            setPositionButton.setBackgroundResource(R.drawable.map_locate_car);
            mapTouch.setVisibility(View.GONE);
        } else if (mode == 5) {
            mapButtons.setVisibility(View.VISIBLE);
            screenModeButton.setVisibility(View.INVISIBLE);
            setPositionButton.setVisibility(View.INVISIBLE);
            mapTouch.setVisibility(View.GONE);
        }
        // Free modes use orientation mode 0 and stop following. All other modes use orientation
        // mode 2 and follow the car.
        if (mode == 2 || mode == 4 || mode == 5) {
            mapController.setOrientationMode(0);
            followCar = false;
        } else {
            mapController.setOrientationMode(2);
            followCar = true;
        }

        // Only mode 5 shows the region bar and turns rotation and tilt off. Other modes restore
        // rotation from the graphics setting but leave tilt unchanged.
        if (mode == 5) {
            mapController.setRotationEnabled(false);
            mapController.setTiltEnabled(false);
            selectRegionLayout.setVisibility(View.VISIBLE);
        } else {
            mapController.setRotationEnabled(!GraphicSettings.isPrimitiveGraphic());
            selectRegionLayout.setVisibility(View.GONE);
        }
        // canNavigate is false when the selected navigator app is None.
        boolean canNavigate = ESTApp.instance.externalNavigator.findSelectedNavigator().getApp() != NavigatorLauncher.NavigatorApp.None;
        // isOrder requires a current order whose status code is set and is not 4. isAdditional
        // requires at least one destination with both coordinates.
        boolean isOrder = false;
        OrderRequest order = ESTApp.instance.user.orderQueue.current;
        if (order != null && order.getStatusCode() != null && ESTApp.instance.user.orderQueue.current != null) {
            int orderStatus = ESTApp.instance.user.orderQueue.current.getStatusCode().intValue();
            isOrder = orderStatus != 4;
        }
        boolean isAdditional = false;
        if (isOrder && order.getDestinations() != null && order.getDestinations().length > 0) {
            PdaAddress[] addresses = order.getDestinations();
            for (PdaAddress address : addresses) {
                if (address != null && address.getLatitude() != null && address.getLongitude() != null) {
                    isAdditional = true;
                }
            }
        }
        boolean hasDriverProfit = false;
        // On Android O and later the external navigation button is shown only for orders whose
        // cost calculation mode is 1 or 2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            hasDriverProfit = true;
        }
        boolean isFreeOrder = false;
        if (order != null && ESTApp.instance.user != null && ESTApp.instance.user.orderQueue != null && ESTApp.instance.user.orderQueue.current != null) {
            if (ESTApp.instance.user.orderQueue.current.getDriverCostTotals() != null) {
                if (ESTApp.instance.user.orderQueue.current.getDriverCostTotals().getCostCalcMode() == 1
                        || ESTApp.instance.user.orderQueue.current.getDriverCostTotals().getCostCalcMode() == 2) {
                    isFreeOrder = true;
                }
            }
        }

        // The button shows only when all of these hold: mode is 0, 1 or 3; a navigator is chosen;
        // isOrder and isAdditional are true; and the device is below Android O or the cost calc
        // mode is 1 or 2. For example, on Android O in mode 1 with calc mode 0, hasDriverProfit is
        // true and isFreeOrder is false, so the button stays invisible.
        if (((hasDriverProfit && !isFreeOrder) || !canNavigate || !isOrder || !isAdditional) || !(mode == 0 || mode == 1 || mode == 3)) {
            externalNavButton.setVisibility(View.INVISIBLE);
        } else {
            externalNavButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The current fix is used if it is under 60 s old or newer than the last fix; otherwise the
     * last fix is used. Bearing is negated to turn it into map rotation. A speed of 5 or more, or
     * NaN, forces animation. The current zoom is kept unless forceZoom first sets it to 17.
     */
    public void centerOnCar(boolean forceZoom, boolean animate) {
        if (mapHost == null)
            return;
        if (forceZoom)
            mapController.setZoom(17);
        CurrentLocation location = appRef.get().user.location;
        TrackPoint pos = location.current;
        TrackPoint last = location.lastFix;
        double lat;
        double lon;
        float bearing;
        // A current fix older than 60 s still wins when it is newer than lastFix. For example, a
        // current fix 90 s old beats a lastFix 120 s old.
        if ((System.currentTimeMillis() - pos.receivedAt) < 1000 * 60 || pos.receivedAt > last.receivedAt) {
            lat = pos.latitude;
            lon = pos.longitude;
            bearing = (float) pos.bearingTo(location.previous);
            if (!(pos.speedTo(location.previous) < 5))
                animate = true;
        } else {
            lat = last.latitude;
            lon = last.longitude;
            bearing = (float) last.bearingTo(location.previous);
        }
        mapController.animateTo(new GeoPoint(lat, lon), mapController.getZoom(), -bearing, animate);
    }

    /**
     * Picks the fix the same way as centerOnCar but ignores bearing. Below zoom 15 it moves
     * straight to zoom 17, so zoom 12 ends at 17, while at zoom 15.5 only the center changes.
     * toggleFollow uses it for its immediate jump.
     */
    public void centerOnCarNow()
    {
        if (mapHost == null)
            return;
        CurrentLocation location = appRef.get().user.location;
        TrackPoint pos = location.current;
        TrackPoint last = location.lastFix;
        double lat;
        double lon;
        if ((System.currentTimeMillis() - pos.receivedAt) < 1000 * 60 || pos.receivedAt > last.receivedAt) {
            lat = pos.latitude;
            lon = pos.longitude;
        } else {
            lat = last.latitude;
            lon = last.longitude;
        }
        if (mapController.getZoom() >= 15)
            mapController.centerOn(new GeoPoint(lat, lon));
        else {
            mapController.moveTo((new GeoPoint(lat, lon)), 17);
        }
    }


    /**
     * The first tick comes 1 s after this call and then one arrives every second, all on the
     * Timer's own thread. Each call replaces refreshTimer, so stopRefresh cancels only the most
     * recent timer.
     */
    public void startRefresh() {
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                refreshCar();
            }
        }, 1000, 1000);
        if (mapHost != null)
            mapHost.onRecenter();
    }

    /**
     * Does nothing to the timer when none is running. It also ends any gesture on the map host.
     */
    public void stopRefresh() {
        if (refreshTimer != null)
            refreshTimer.cancel();
        refreshTimer = null;
        if (mapHost != null)
            mapHost.onGestureEnd();
    }

    void toggleFollow() {
        if (mapHost == null)
            return;
        // When not following, a press starts following and jumps to the car without changing mode.
        // When already following, a press swaps 1 with 2 and 3 with 4, and in modes 0 and 5 it
        // does nothing.
        if (!followCar) {
            followCar = true;
            centerOnCarNow();
            setPositionButton.setBackgroundResource(R.drawable.map_follow_car);
        } else {
            if (mode == 3) {
                setMode(4);
            } else if (mode == 4) {
                setMode(3);
            } else if (this.mode == 1) {
                setMode(2);
            } else if (this.mode == 2) {
                setMode(1);
            }
        }
    }

    /**
     * Reports the current mode only. Choosing and applying the next mode is left to the listener.
     */
    void notifyModeChanged() {
        if (listener != null)
            listener.onModeChanged(mode);
    }

    /**
     * Runs on the timer thread, so it re-checks every reference before touching the marker.
     */
    void refreshCar() {
        if (mapHost == null)
            return;
        ESTApp app = appRef.get();
        if (app == null || app.user == null)
            return;
        CurrentLocation location = app.user.location;
        if (location == null)
            return;
        TrackPoint current = location.getBestLocation();
        // When the marker reports false, nothing is posted to the view.
        if (!carMarker.updatePosition(current, location.previous))
            return;
        viewRef.get().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // In free modes a marker update cancels any follow started by toggleFollow and
                    // only redraws, so following there is a single jump. In following modes the
                    // map recenters without requested animation, though centerOnCar still animates
                    // at a speed of 5 or more.
                    if (mode == 2 || mode == 4 || mode == 5) {
                        if (followCar) {
                            followCar = false;
                            setPositionButton.setBackgroundResource(R.drawable.map_locate_car);
                        }
                        mapHost.redraw();
                    } else {
                        centerOnCar(false, false);
                    }
                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * Returns 0 when nothing is stored.
     */
    public int getMapSource() {
        SharedPreferences prefs = appRef.get().getPrefs();
        return prefs.getInt("mapSource", 0);
    }

    /**
     * The previous source is saved under oldMapSource before the new one is written. commit writes
     * both synchronously.
     */
    public void setMapSource(int mapSource) {
        SharedPreferences prefs = appRef.get().getPrefs();
        int lastSource = prefs.getInt("mapSource", 0);
        prefs.edit().putInt("oldMapSource", lastSource).putInt("mapSource", mapSource)
                .commit();

        if (mapSource == -1) {
            if (mapHost != null) {
                // Unless the listener asks to keep the view, every child of the view's parent is
                // removed, which includes the transparent layer. mapHost becomes null in either
                // case, so follow, refresh and centering then do nothing.
                if (!listener.keepMapView()) {
                    FrameLayout touchContainer = (FrameLayout) mapHost.getYourSelf().getParent();
                    if (touchContainer != null)
                        touchContainer.removeAllViews();
                }
                mapHost = null;
            }
            updateCopyrightVisibility();
            return;
        }

        MapProjection projection = est.map.view.MapController.createProjection(mapSource);
        int useScaleKind = prefs.getInt("mapSourceIU", 1);
        if (useScaleKind == 0)
            useScaleKind = 1;
        projection.cacheMode = useScaleKind;

        // With the map off, a new view is built for this projection. Otherwise the projection is
        // swapped and the track reloaded, which empties its pixel cache so it is projected again
        // with the new projection.
        if (mapHost == null) {
            attachMapView(projection);
        } else {
            mapController.setProjection(projection);
            trackOverlay.addPoints(appRef.get().user.connection.getPoints());
        }
        updateCopyrightVisibility();
    }

    /**
     * Stores the value as given, without the 0-to-1 replacement done in attach and setMapSource.
     */
    public void setMapSourceIU(int scaleKind) {
        SharedPreferences prefs = appRef.get().getPrefs();

        prefs.edit().putInt("mapSourceIU", scaleKind).commit();
        MapProjection projection = mapController.getProjection();
        projection.cacheMode = scaleKind;
        mapController.setProjection(projection);
    }

    public int getMapSourceIU() {
        SharedPreferences prefs = appRef.get().getPrefs();
        return prefs.getInt("mapSourceIU", 1);
    }

    /**
     * Offers the sources OSM (0), Google (1) and Yandex (3), with the active one checked. The
     * off-map, scale and cache entries are added only while a map view exists.
     */
    public void buildMenu(MenuAdapter2.MenuItem2 root) {
        SharedPreferences prefs = appRef.get().getPrefs();
        prefs.getInt("mapSourceIU", 0);
        prefs.getInt("mapSource", 0);

        Context context = appRef.get();
        MenuItem2 mapRoot = root.add(context.getString(R.string.map), R.drawable.m_map, null);
        {
            MenuItem2 mapSource = mapRoot.add(context.getString(R.string.map_source), R.drawable.m_mapsource, null);
            int mapType = getMapSource();
            mapSource.add("OSM", mapType == 0 ? R.drawable.m_check : 0, new MenuAdapter2.MenuItem2.Action() {
                @Override
                public void perform() {
                    setMapSource(0);
                }
            });
            mapSource.add("Google", mapType == 1 ? R.drawable.m_check : 0, new MenuAdapter2.MenuItem2.Action() {
                @Override
                public void perform() {
                    setMapSource(1);
                }
            });
            mapSource.add("Yandex", mapType == 3 ? R.drawable.m_check : 0, new MenuAdapter2.MenuItem2.Action() {
                @Override
                public void perform() {
                    setMapSource(3);
                }
            });

            if (mapHost != null) {
                mapRoot.add(context.getString(R.string.map_offmap), R.drawable.m_onoff, new MenuAdapter2.MenuItem2.Action() {
                    @Override
                    public void perform() {
                        setMapSource(-1);
                    }
                });
                MenuItem2 mapScale = mapRoot.add(
                        context.getString(R.string.map_menu_scale), R.drawable.m_scale, null);
                int modeScale = getScale();
                mapScale.add(context.getString(R.string.map_menu_scale_1), modeScale == 0 ? R.drawable.m_check : 0, new MenuAdapter2.MenuItem2.Action() {
                    @Override
                    public void perform() {
                        setScale(0);
                    }
                });
                mapScale.add(context.getString(R.string.map_menu_scale_2), modeScale == 1 ? R.drawable.m_check : 0, new MenuAdapter2.MenuItem2.Action() {
                    @Override
                    public void perform() {
                        setScale(1);
                    }
                });
                MenuItem2 mapCache = mapRoot.add(
                        context.getString(R.string.map_cache), R.drawable.m_cache, null);
                int cacheMode = getMapSourceIU();
                mapCache.add(context.getString(R.string.map_cashe_onlynew), cacheMode == 1 ? R.drawable.m_check : 0, new MenuAdapter2.MenuItem2.Action() {
                    @Override
                    public void perform() {
                        setMapSourceIU(1);
                    }
                });
                mapCache.add(context.getString(R.string.map_cache_isolate), cacheMode == 2 ? R.drawable.m_check : 0, new MenuAdapter2.MenuItem2.Action() {
                    @Override
                    public void perform() {
                        setMapSourceIU(2);
                    }
                });
                mapCache.add(context.getString(R.string.map_cache_modif), R.drawable.m_cache, new MenuAdapter2.MenuItem2.Action() {
                    @Override
                    public void perform() {
                        openMapSettings();
                    }
                });
            }
        }

    }

    /**
     * The argument is a density mode, 0 or 1 as offered in the menu, not the screen mode field.
     */
    void setScale(int mode) {
        mapController.setDensityMode(mode, appRef.get().getApplicationContext());
    }

    int getScale() {
        return mapController.getDensityMode(appRef.get().getApplicationContext());
    }

    /**
     * Writes the keys lat, lon, zoom and mode, which restoreState reads back.
     */
    public void saveState(Bundle instanceState) {
        GeoPoint centerPoint = this.mapController.copyCenterInto((GeoPoint) null);
        instanceState.putDouble("lat", centerPoint.getLatitude());
        instanceState.putDouble("lon", centerPoint.getLongitude());
        instanceState.putFloat("zoom", mapController.getZoom());
        instanceState.putInt("mode", mode);
    }

    /**
     * Keys missing from the bundle read as 0. setMode runs after the camera is set, so the modes
     * that follow the car recenter on it at once and replace the restored center.
     */
    public void restoreState(Bundle instanceState) {
        if (instanceState == null)
            return;
        float zoom = instanceState.getFloat("zoom");
        double lat = instanceState.getDouble("lat");
        double lon = instanceState.getDouble("lon");
        int mode = instanceState.getInt("mode");
        mapController.setCenterZoom(lat, lon, zoom);
        setMode(mode);
    }

    public void addRoutePoints(PointF[] ptree) {
        routeOverlay.addPoints(ptree);
        // Invalidates the map so the new route appears without waiting for the next refresh tick.
        mapController.invalidateMap();
    }

    @Override
    public void onResume() {
        if (this.mode == 1) {
            setMode(2);
        } else if (this.mode == 3) {
            setMode(4);
        } else if (followCar) {
            followCar = false;
            setPositionButton.setBackgroundResource(R.drawable.map_locate_car);
        }
    }

    /**
     * Opens the cache list over the current fragment. Any exception, including one from a missing
     * activity, ends the call without effect.
     */
    void openMapSettings() {
        try {
            ESTActivity estActivity = appRef.get().getActivity();
            estActivity.showCashList(estActivity.getCurrentFragment(), TransitionType.Standard);
        } catch (Exception e) {
        }
    }

    void onRectSelected() {
        // The listener receives the controller's visible map bounds.
        RectF info = mapController.getVisibleBounds();
        if (listener != null)
            listener.onRectSelected(info);
    }

    void updateCopyrightVisibility() {
        if (mapHost != null && mapController.getProjection() instanceof FlatProjection)
            copyright.setVisibility(View.VISIBLE);
        else
            copyright.setVisibility(View.GONE);
    }
}
