/*
 * Alternative map screen whose controller starts in mode 3 unless pendingArgs holds saved state,
 * and which shows the top bar. Map refresh is tied to onResume and onPause, and the controller's
 * state round-trips through createArguments. Rectangle selection, mode changes and the before-load
 * callback do nothing here.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import est.driver.items.MenuAdapter2;
import est.driver.map.MapController;
import est.driver.map.MapListener;
import est.driver.plus.R;
import est.driver.user.GraphicSettings;

/**
 * Map screen variant that starts in mode 3 and lets the controller add its items to the menu.
 */
public class MapViewFragmentAlt extends BaseFragment implements MapListener {
	MapController mapHelper;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View view = inflater.inflate(R.layout.map_view, container, false);
		mapHelper = new MapController();
		mapHelper.attach(getEstApp(), view, savedInstanceState, this, 0, GraphicSettings.isPrimitiveGraphic());
		
		// Without pending arguments the map starts in mode 3; otherwise the controller restores
		// the saved state.
		if (pendingArgs == null) {
			mapHelper.setMode(3);
		} else {
			mapHelper.restoreState(pendingArgs);
		}
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mapHelper.startRefresh();
	}
	
	@Override
	public void onAttachContext(Context context, MenuAdapter2.MenuItem2 menuItem) {
		super.onAttachContext(context, menuItem);
		// The controller exists only after onCreateView, so an earlier attach skips the map
		// items.
		if(mapHelper!=null)
			mapHelper.buildMenu(menuItem);	
	}
	
	@Override
	public BaseFragment newInstance() {
		return new MapViewFragmentAlt();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapHelper.stopRefresh();
	}
	
	@Override
	protected Bundle createArguments() {
		// Before onCreateView there is no controller and so no state to save; null is returned
		// instead of an empty bundle.
		if(mapHelper==null)
			return null;
		Bundle bundle = new Bundle();
		mapHelper.saveState(bundle);
		return bundle;
	}

	@Override
	public void onModeChanged(int mode) {
	}
	
	@Override
	public void onRectSelected(RectF bounds) {

	}

	@Override
	public void onBeforeLoad() {		
	}

	@Override
	public boolean keepMapView() {
		return false;
	}

	@Override
	public boolean hasTopBar() {
		return true;
	}

	@Override
	public BaseFragment createInstance() {
		return copyInstance();
	}
}
