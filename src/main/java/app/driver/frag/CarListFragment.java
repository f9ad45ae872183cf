/*
 * Shows a list of cars, and the "operation" argument decides what a tap does. It binds the tapped
 * car to a shift, unbinds it, or hands its id and a key to the activity. The list comes from the
 * driver's orderList and is refreshed on resume and on message 20. Bind and unbind send commands
 * through the API client with a progress indicator. Success goes to the shared handler, a non-zero
 * result goes to the cabinet, and a failure shows a connection error. After either command is
 * sent, the last location is resent if a tracker exists.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import est.driver.ESTApp;
import app.driver.common.DiscretListView;
import app.driver.common.ResponseCallback;
import app.driver.common.TransitionType;
import est.driver.items.CarListAdapter;
import est.driver.json.CarInfo2;
import est.driver.json.CommandResult;
import est.driver.json.SetWorkWheelRequest;
import est.driver.json.ShiftBeginRequest;
import est.driver.plus.R;
import est.driver.user.Driver;

import java.util.ArrayList;

public class CarListFragment extends BaseFragment {
    DiscretListView listView;
    CarListAdapter adapter;
    /**
     * 0 binds, 1 unbinds, and any other value commits the car id together with targetKey.
     */
    int operation;
    /**
     * Taken from "param1"; used as the first argument of ShiftBeginRequest.
     */
    long targetId;
    /**
     * Taken from "param2"; only used when operation is neither 0 nor 1.
     */
    String targetKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // On invalid arguments the base class's navigateBack runs and the fields keep their
        // defaults.
        if (isMissingState(args)) {
            super.navigateBack();
            return;
        }

        operation = args.getInt("operation");
        targetId = args.getLong("param1");
        targetKey = args.getString("param2");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View V = inflater.inflate(R.layout.f_carlist, container, false);

        listView = (DiscretListView) V.findViewById(R.id.dlvList);
        adapter = new CarListAdapter(inflater);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Relies on the adapter tagging each row with a CarListViewHolder that holds the
                // car.
                CarListAdapter.CarListViewHolder holder = (CarListAdapter.CarListViewHolder) view.getTag();

                if (operation == 0) {
                    bindCar(holder.item);
                    // Runs right after the request is sent, not after its response, and is skipped
                    // when the app instance or tracker is absent.
                    if ((ESTApp.instance != null) && (ESTApp.instance.locationTracker != null))
                        ESTApp.instance.locationTracker.resendLast();
                } else if (operation == 1) {
                    unbindCar(holder.item);
                    if ((ESTApp.instance != null) && (ESTApp.instance.locationTracker != null))
                        ESTApp.instance.locationTracker.resendLast();
                } else {
                    // No request or progress indicator here; the activity receives the key and the
                    // car id directly.
                    getEstActivity().commitDriver(targetKey, holder.item.getId());
                }
            }
        });

        setupTitleBar(V, getString(R.string.actionbar_title_selectcar));
        return V;
    }

    @Override
    public void onResume() {
        super.onResume();

        reloadCars();
    }

    @Override
    public BaseFragment newInstance() {
        return new CarListFragment();
    }

    void reloadCars() {
        Driver driver = getUser();
        if (driver == null) return;

        // The adapter's data is replaced on each reload, so it shows the driver's current list.
        ArrayList<CarInfo2> cars = driver.orderList.getOrders();
        adapter.setCars(cars);
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 20:
                reloadCars();
                break;

            default:
                break;
        }
    }

    void bindCar(CarInfo2 car) {
        ShiftBeginRequest req = new ShiftBeginRequest(targetId, car.getId());
        // Keeps an explicit reference so the anonymous callback can reach the fragment's methods.
        final CarListFragment target = this;
        showProgress();
        getApiClient().sendCommand(req, new ResponseCallback() {
            @Override
            public void onResponse(CommandResult cr) {
                target.hideProgress();
                // A getOk() of 0 counts as success.
                if (cr.getOk() == 0) {
                    target.handleResponse(cr);
                } else {
                    target.getEstActivity().showCabinet(TransitionType.Standard);
                }
            }

            @Override
            public void onFailure() {
                target.hideProgress();
                target.getEstActivity().showConnectionError();
            }
        });
    }

    void unbindCar(CarInfo2 car) {
        // Unlike bindCar, only the car id is sent; targetId is not used.
        SetWorkWheelRequest req = new SetWorkWheelRequest(car.getId());
        final CarListFragment target = this;
        showProgress();
        getApiClient().sendCommand(req, new ResponseCallback() {
            @Override
            public void onResponse(CommandResult cr) {
                target.hideProgress();
                if (cr.getOk() == 0) {
                    target.handleResponse(cr);
                } else {
                    target.getEstActivity().showCabinet(TransitionType.Standard);
                }
            }

            @Override
            public void onFailure() {
                target.hideProgress();
                target.getEstActivity().showConnectionError();
            }
        });
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

}
