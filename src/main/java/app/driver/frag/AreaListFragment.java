/*
 * Shows the driver's areas of one group from the tariff cache and lets the driver pick one. The
 * adapter is built in onCreateView, attached in onActivityCreated, and refilled on every resume
 * and on messages 14 and 15, so the list follows cache updates. A tap does one of two things,
 * depending on connection state and current order. It either sends a parking request to the
 * server, with this fragment as the response callback, or it opens the parking picker. Back goes
 * to the status screen or the cabinet, according to the "back" argument.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.driver.common.DiscretListView;
import app.driver.common.ResponseCallback;
import app.driver.common.TransitionType;
import est.driver.items.AreaAdapter;
import est.driver.json.CommandResult;
import est.driver.json.ReferenceAreaRequest;
import est.driver.json.SetParkingRequest;
import est.driver.plus.R;
import est.driver.user.Driver;

import java.util.ArrayList;

public class AreaListFragment extends BaseFragment implements ResponseCallback {
    DiscretListView listView;
    AreaAdapter adapter;
    /**
     * Copied from the "back" argument: 0 returns to status selection, and any other value returns
     * to the cabinet.
     */
    int backMode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without valid arguments the base class's navigateBack runs, not this class's override,
        // and backMode stays 0.
        if (isMissingState(args)) {
            super.navigateBack();
            return;
        }

        backMode = args.getInt("back");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View V = inflater.inflate(R.layout.f_arealist, container, false);

        listView = (DiscretListView) V.findViewById(R.id.dlvList);
        adapter = new AreaAdapter(inflater, getUser());

        setupTitleBar(V, getString(R.string.actionbar_title_selectarea));
        return V;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // Relies on the adapter storing an AreaHolder as each row's tag.
                AreaAdapter.AreaHolder holder = (AreaAdapter.AreaHolder) view.getTag();
                selectArea(holder.areaId);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadAreas();
    }

    @Override
    public BaseFragment newInstance() {
        return new AreaListFragment();
    }

    void reloadAreas() {
        Driver driver = getUser();
        if (driver == null) return;

        // The adapter's data is replaced on each reload, so the list always shows the cache's
        // current contents.
        ArrayList<ReferenceAreaRequest> areas = driver.tariffCache.getGroupsOfType2();
        adapter.setAreas(areas);
    }

    void selectArea(long areaId) {
        Driver driver = getUser();
        if (driver == null) return;

        int mode = driver.driverState.getConnectionState();
        // && binds tighter than ||, so this reads as (mode 1 with a current order) or mode 4. For
        // example, mode 1 with no current order falls through to the parking picker, while mode 4
        // requests the area whatever the order.
        if (mode == 1 && driver.orderQueue.current != null || mode == 4) {
            requestArea(areaId);
        } else {
            getEstActivity().showParkingSelect(areaId, 0, TransitionType.Standard);
        }
    }

    void requestArea(long areaId) {
        SetParkingRequest req = new SetParkingRequest(areaId);
        // The progress indicator stays shown until onResponse or onFailure hides it.
        showProgress();
        getApiClient().sendCommand(req, this);
    }

    @Override
    public void onResponse(CommandResult cr) {
        hideProgress();
        // A getOk() of 0 goes to the shared handler; any other value returns to the cabinet.
        if (cr.getOk() == 0) {
            handleResponse(cr);
        } else {
            getEstActivity().showCabinet(TransitionType.Standard);
        }
    }

    @Override
    public void onFailure() {
        hideProgress();
        getEstActivity().showConnectionError();
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 14:
            case 15: {
                reloadAreas();
                break;
            }
        }
    }

    @Override
    public void navigateBack() {
        if (backMode == 0) {
            getEstActivity().showStatusSelect(TransitionType.Back);
        } else {
            getEstActivity().showCabinet(TransitionType.Back);
        }
    }

    @Override
    public int getContentMode() {
        return 1;
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

}
