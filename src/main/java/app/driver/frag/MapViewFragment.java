/*
 * Full-screen map whose controller starts in mode 5 unless saved state is waiting in pendingArgs.
 * Map refresh runs only between onResume and onPause. When the user selects a rectangle, it is
 * normalized and passed to the activity to open the region cache download screen.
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
import app.driver.common.TransitionType;
import est.driver.plus.R;
import est.driver.user.GraphicSettings;

public class MapViewFragment extends BaseFragment implements MapListener {
	MapController mapHelper;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.map_view, container, false);
		mapHelper = new MapController();
		mapHelper.attach(getEstApp(), view, savedInstanceState, this, 5, GraphicSettings.isPrimitiveGraphic());
		
		// Without pending arguments the map starts fresh in mode 5; otherwise the controller
		// restores the saved state.
		if (pendingArgs == null) {
			mapHelper.setMode(5);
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
	public BaseFragment newInstance() {
		return new MapViewFragment();
	}
	
	@Override
	public void onAttachContext(Context context, MenuAdapter2.MenuItem2 menuItem) {
	}

	@Override
	public void onPause() {
		super.onPause();
		mapHelper.stopRefresh();
	}
	
	@Override
	protected Bundle createArguments() {
		// The controller writes its state into this bundle, the kind restoreState reads in
		// onCreateView.
		Bundle bundle = new Bundle();
		mapHelper.saveState(bundle);
		return bundle;
	}

	@Override
	public void onRectSelected(RectF bounds) {
		//RectF ne ljubit oborotov
		float left = Math.min(bounds.left, bounds.right);
		// Sorts the edges so left <= right and top <= bottom whatever the drag direction, e.g.
		// left 30 and right 10 become 10 and 30.
		float right = Math.max(bounds.left, bounds.right);
		float top = Math.min(bounds.top, bounds.bottom);
		float bottom = Math.max(bounds.top, bounds.bottom);
		
		getEstActivity().showCacheDownloadRegion(left, right, top, bottom, TransitionType.Standard);
	}

	@Override
	public void onModeChanged(int mode) {
	}

	@Override
	public void navigateBack() {
		getEstActivity().showFragmentOrBack(backTarget, TransitionType.Back);
	}

	@Override
	public boolean keepMapView() {
		return false;
	}

	@Override
	public BaseFragment createInstance() {
		return copyInstance();
	}
}
