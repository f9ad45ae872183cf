/*
 * Lists the child areas of one parent entry, read from the driver's tariff cache, and asks the
 * server to set the tapped one as the driver's parking. onCreate takes the parent id and the back
 * mode from the arguments, and leaves through the base navigation when they are missing. onResume
 * and messages 14 and 15 reload the list from the cache through loadCars. A tap reads the item id
 * from the row's view holder, then either opens the car list or sends a SetParkingRequest, showing
 * progress until the callback answers.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.driver.common.DialogManager;
import app.driver.common.DiscretListView;
import app.driver.common.ResponseCallback;
import app.driver.common.TransitionType;
import est.driver.items.ParkingAdapter;
import est.driver.json.CommandResult;
import est.driver.json.ReferenceAreaRequest;
import est.driver.json.SetParkingRequest;
import est.driver.plus.R;
import est.driver.user.Driver;

import java.util.ArrayList;

public class ParkingSelectFragment extends BaseFragment {

    DiscretListView listView;
    ParkingAdapter adapter;
    /**
     * Id of the parent entry whose children are listed, not of a chosen parking; requestParking
     * takes its own parameter with the same name, which shadows this field.
     */
    long parkingId;
    /**
     * Read by navigateBack: 0 returns to the area list, and any other value returns to the
     * cabinet.
     */
    int backMode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();

        // When isMissingState rejects the arguments, parkingId and backMode keep their defaults of
        // 0 and the fragment navigates away.
        if(isMissingState(b)) {
            // Calls the BaseFragment version directly, so the backMode routing in this class's
            // navigateBack is skipped here.
            super.navigateBack();
            return;
        }
        backMode = b.getInt("back");
        parkingId = b.getLong("id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.f_arealist, container, false);

        listView = (DiscretListView) v.findViewById(R.id.dlvList);
        listView.setClickable(true);

        adapter = new ParkingAdapter(inflater, getUser());

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The parking id comes from the ParkingViewHolder the adapter stored as the row's
                // tag, not from the position or id arguments.
                ParkingAdapter.ParkingViewHolder holder = (ParkingAdapter.ParkingViewHolder) view.getTag();
                requestParking(holder.id);
            };
        });

        setupTitleBar(v,this.getString(R.string.actionbar_title_selectparking));
        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        loadCars();
    }

    @Override
    public BaseFragment newInstance() {
        return new ParkingSelectFragment();
    }

    void loadCars() {
        Driver driver = getUser();

        if(driver == null) {
            return;
        }

        // Rebuilds the list from the cached children of the parent id on every call; nothing is
        // requested from the server here.
        ArrayList<ReferenceAreaRequest> parkings = driver.tariffCache.getChildren(parkingId);
        adapter.setParkings(parkings);
    }

    void requestParking(long parkingId) {

        final Driver driver = getUser();
        if (driver == null) {
            return;
        }
        // In connection state -2 with more than one order, the choice is passed to the car list
        // screen (mode 0, this parking id) instead of being sent at once.
        if (driver.driverState.getConnectionState() == -2 && driver.orderList.getOrders().size() > 1) {
            getEstActivity().showCarList(0, parkingId, "",null,  TransitionType.Standard);
        } else {
            SetParkingRequest request = new SetParkingRequest(parkingId);

            showProgress();
            getApiClient().sendCommand(request, new ResponseCallback() {

                @Override
                public void onResponse(CommandResult result) {
                    hideProgress();
                    // A getOk of 0 marks a failed command. One exact error text opens a dialog
                    // whose button leads to the driver cards screen, and any other error goes to
                    // handleResponse. A nonzero result opens the cabinet.
                    if(result.getOk() == 0) {
                        String e = result.getErrorMessage();
                        if (e.equals("Нет доступных машин")) {
                            DialogManager.show(0, "", "У вас не добавлен автомобиль", "Добавить", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getEstActivity().showDriverCards(1, TransitionType.Standard);
                                }
                            });
                        } else {
                            handleResponse(result);
                        }
                    }
                    else {
                        getEstActivity().showCabinet(TransitionType.Standard);
                    }
                }

                @Override
                public void onFailure() {
                    // Progress is hidden on both paths, so the spinner shown before sendCommand is
                    // always cleared.
                    hideProgress();
                    getEstActivity().showConnectionError();
                }
            });
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 14:
            case 15:
                loadCars();
                break;
        }
    }

    @Override
    public void navigateBack() {
        if(backMode == 0) {
            getEstActivity().showAreaList(-1, TransitionType.Back);
        }
        else {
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
