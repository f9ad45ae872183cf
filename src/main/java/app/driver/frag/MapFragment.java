/*
 * Hosts a MapController inside a fragment. onCreateView inflates the map view, attaches the
 * controller, and then either starts it in mode 1 or restores the state held in pendingArgs. The
 * controller refreshes only between onResume and onPause. createArguments writes its state into a
 * bundle, and menu building for the attached item is handed to it.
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
 * Обертка MapController
 */
public class MapFragment extends BaseFragment {

    MapController mapController;

    @Override
    public BaseFragment createInstance() {
        return copyInstance();
    }

    @Override
    public BaseFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public int getContentMode() {
        return 3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.map_view, container, false);
        mapController = new MapController();
        MapListener listener = new MapListener() {
            @Override
            public boolean keepMapView() {
                return false;
            }

            @Override
            public void onRectSelected(RectF rectF) {

            }

            @Override
            public void onModeChanged(int resultCode) {
                // A change of the map's mode closes this screen.
                navigateBack();
            }
        };
        // The primitive-graphics setting is passed on so the controller uses its simple scheme.
        boolean simpleSchemeMode = GraphicSettings.isPrimitiveGraphic();
        int mapMode;
        mapMode = 0;
        mapController.attach(getEstApp(), view, savedInstanceState, listener, mapMode, simpleSchemeMode);
        // Without pendingArgs the map starts fresh in mode 1; otherwise the saved state is
        // restored instead of setting a mode.
        if (pendingArgs == null) {
            mapController.setMode(1);
        } else {
            mapController.restoreState(pendingArgs);
        }

        return view;
    }

    @Override
    public void onBeforeLoad() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers lifecycle calls made before onCreateView has created the
        // controller.
        if (mapController != null) {
            mapController.startRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapController != null) {
            mapController.stopRefresh();
        }
    }

    @Override
    protected Bundle createArguments() {
        // When no controller exists yet, an empty bundle is returned.
        Bundle b = new Bundle();
        if (mapController != null) {
            mapController.saveState(b);
        }
        return b;
    }

    @Override
    public void onAttachContext(Context context, MenuAdapter2.MenuItem2 item) {
        // Before the view exists there is no controller, and the menu item is left as it is.
        if (mapController != null) {
            mapController.buildMenu(item);
        }
    }
}
