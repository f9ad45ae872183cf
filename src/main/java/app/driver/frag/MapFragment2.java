/*
 * Shows the map page and draws a server-computed route for the driver's current order.
 * onCreateView attaches a MapController whose listener handles mode changes and back steps, then
 * calls updateRoute; onResume and onPause start and stop the controller's refresh. updateRoute
 * asks for a route to the pickup while the order status is below 3, and a route from the pickup
 * through every destination from status 3 on. The result is kept in the driver's shared pathOrder,
 * so a route already fetched for the same order and phase is not requested again.
 */
package app.driver.frag;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AndroidRuntimeException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.driver.common.ResponseCallback;
import app.driver.common.TransitionType;
import app.driver.common.Values;
import est.driver.ESTActivity;
import est.driver.gps.TrackPoint;
import est.driver.items.MenuAdapter2;
import est.driver.json.CommandResult;
import est.driver.json.GetRouteRequest;
import est.driver.json.OrderRequest;
import est.driver.json.PdaAddress;
import est.driver.map.MapController;
import est.driver.map.MapListener;
import est.driver.plus.R;
import est.driver.user.Driver;
import est.driver.user.GraphicSettings;
import est.driver.user.PathOrder;

import java.util.ArrayList;
import java.util.List;

public class MapFragment2 extends BaseFragment
{
	/**
	 * Null until onCreateView runs; the lifecycle and menu methods check for that.
	 */
	MapController mapController;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getMainActivity();

		View v = inflater.inflate(R.layout.map_view, container, false);

		try
		{
			mapController = new MapController();
			mapController.attach(getApp(), v, savedInstanceState, new MapListener()
			{
				@Override
				public void onModeChanged(int menuLevel)
				{
					ESTActivity activity = getMainActivity();
					if (activity != null)
					{
						// Replaces the shown map fragment with a copy of the parent, which must be
						// a SlidesFragment.
						activity.showMapFragment(((SlidesFragment) getParentFragment()).copyInstance(), TransitionType.Standard);
					}
				}

				@Override
				public boolean keepMapView()
				{
					// Steps the parent slides fragment back one slide and reports true to the
					// controller.
					SlidesFragment slidesFragment = (SlidesFragment) getParentFragment();
					slidesFragment.showPreviousSlide();
					return true;
				}

				@Override
				public void onRectSelected(RectF box)
				{
				}
			}, 0, GraphicSettings.isPrimitiveGraphic());

			updateRoute();
		} catch (AndroidRuntimeException e)
		{
			// Only a failure whose message mentions webview gets a toast; any other
			// AndroidRuntimeException is swallowed, and the view is returned without a route.
			if (e.getMessage() != null && e.getMessage().contains("webview"))
			{
				Toast.makeText(getContext(), "Failed to load WebView provider: No WebView installed", Toast.LENGTH_LONG).show();
			}
		}
		return v;
	}

	@Override
	public CharSequence getTitle()
	{
		return getString(R.string.taxo_slide_map);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (mapController != null)
		{
			mapController.startRefresh();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (mapController != null)
		{
			mapController.stopRefresh();
		}
	}

	void updateRoute()
	{
		final Driver driver = getUserSession();
		if (driver == null) return;

		final OrderRequest currentOrder = driver.orderQueue.current;

		// no order - no path
		if (currentOrder == null || currentOrder.getStatusCode() == null)
		{
			mapController.addRoutePoints((PointF[]) null);
			return;
		}

		PathOrder pathOrder = driver.pathOrder;
		final String orderId = currentOrder.getServiceId();

		// pathOrder.type records the kind of route held: 0 for a route to the pickup, 1 for a
		// route through the destinations, -1 after a failed request. Example: with type 0 for this
		// order, status 2 keeps the route, while status 3 discards it and rebuilds it.
		if (orderId.equals(pathOrder.name))
		{
			// if current path data useful, do not recalculate
			if ((pathOrder.type == 0 && currentOrder.getStatusCode() < 3)
					|| (pathOrder.type == 1 && currentOrder.getStatusCode() >= 3))
				return;
		}

		// ready for new request
		mapController.addRoutePoints((PointF[]) null);
		// Clearing the map and the stored path first means a failed request leaves no route from
		// the earlier order or phase.
		pathOrder.reset();

		// order has not started yet, calc route to client
		if (Values.unboxInt(currentOrder.getStatusCode()) < 3)
		{
			TrackPoint location = driver.location.current;
			// The previous fix is used only when the current fix is more than five minutes (300000
			// ms) old and was also received before the previous one.
			if (System.currentTimeMillis() - driver.location.current.receivedAt > 5 * 60 * 1000
					&& driver.location.current.receivedAt < driver.location.previous.receivedAt)
			{
				location = driver.location.previous;
			}

			PdaAddress fromCall = currentOrder.getPickupAddress();
			if (fromCall == null) return;

			Double toLat = fromCall.getLatitude();
			Double toLng = fromCall.getLongitude();
			if (toLat == null || toLng == null) return;

			// Both points are passed longitude first, then latitude.
			sendRequest(new GetRouteRequest(location.longitude, location.latitude, toLng, toLat), new ResponseCallback()
			{
				@Override
				public void onFailure()
				{
					Driver driver = getUserSession();
					if (driver == null) return;

					driver.pathOrder.type = -1;
				}

				@Override
				public void onResponse(CommandResult response)
				{
					Driver driver = getUserSession();
					if (driver == null) return;

					if (response.getOk() == 0)
					{
						driver.pathOrder.type = -1;
					} else
					{
						driver.pathOrder.type = 0;
						driver.pathOrder.name = orderId;
						// Storing type 0 and the order id before drawing lets the next updateRoute
						// call for this order and phase return early.
						mapController.addRoutePoints(driver.pathOrder.points);
					}
				}
			});
		} else
		{
			// order is already running, calc route through its points
			PdaAddress fromCall = currentOrder.getPickupAddress();
			if (fromCall == null) return;

			Double fromLat = fromCall.getLatitude();
			Double fromLng = fromCall.getLongitude();
			if (fromLat == null || fromLng == null) return;

			List<GetRouteRequest.Coordinate> coords = new ArrayList<>(2);
			coords.add(new GetRouteRequest.Coordinate(fromLat, fromLng));

			PdaAddress[] destinations = currentOrder.getDestinations();
			if (destinations == null) return;

			for (PdaAddress address : destinations)
			{
				Double toLat = address.getLatitude();
				Double toLng = address.getLongitude();
				// A single destination without coordinates aborts the request, leaving pathOrder
				// reset and the map empty.
				if (toLat == null || toLng == null) return;

				coords.add(new GetRouteRequest.Coordinate(toLat, toLng));
			}

			// The coordinates run from the pickup point, then through each destination in
			// order.
			sendRequest(new GetRouteRequest(coords), new ResponseCallback()
			{
				@Override
				public void onFailure()
				{
					Driver driver = getUserSession();
					if (driver == null) return;

					driver.pathOrder.type = -1;
				}

				@Override
				public void onResponse(CommandResult response)
				{
					Driver driver = getUserSession();
					if (driver == null) return;

					if (response.getOk() == 0)
					{
						driver.pathOrder.type = -1;
					} else
					{
						driver.pathOrder.type = 1;
						driver.pathOrder.name = orderId;
						mapController.addRoutePoints(driver.pathOrder.points);
					}
				}
			});
		}
	}

	@Override
	public void onItemsChanged(Context context, MenuAdapter2.MenuItem2 taxometerItem)
	{
		if (mapController != null)
		{
			mapController.buildMenu(taxometerItem);
		}
	}
}
