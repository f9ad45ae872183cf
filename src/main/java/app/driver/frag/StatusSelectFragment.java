/*
 * Offers the driver's status actions (dinner, repair, wheels, parking and ending the shift) and
 * keeps the cells in step with the current connection state. onResume calls updateStatusViews,
 * which, for states 2, 3 and -2 and for every other state, sets which cells are clickable, visible
 * and highlighted and which dinner text is shown. Dinner requests go out through sendStatus with
 * this fragment as the callback, so its own onResponse and onFailure handle them. Ending the shift
 * and the wheels request use separate anonymous callbacks. The parking cell calls submitOrder, and
 * the repair cell opens the area list.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.driver.common.DriverConnection;
import app.driver.common.ResponseCallback;
import app.driver.common.TransitionType;
import est.driver.json.CommandResult;
import est.driver.json.SetDriverStatusRequest;
import est.driver.json.SetWorkWheelRequest;
import est.driver.json.ShiftEndRequest;
import est.driver.plus.R;
import est.driver.user.Driver;

public class StatusSelectFragment extends BaseFragment implements app.driver.common.ResponseCallback {

    FrameLayout parkingCell;
    FrameLayout finishShiftCell;
    /**
     * Overlay cells whose visibility updateStatusViews switches per state; the repair overlay is
     * set to GONE in every branch.
     */
    FrameLayout hideDinnerCell;
    FrameLayout hideRepairCell;
    FrameLayout hideTaxometrCell;
    FrameLayout wheelsCell;
    FrameLayout dinnerCell;
    FrameLayout repairCell;

    /**
     * Switched between status_enddiner in state 2 and status_ondiner in every other state;
     * repairText is never changed after it is found.
     */
    TextView dinnerText;
    TextView repairText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.f_select_status, container, false);

        // The dinner, wheels and repair listeners go straight onto the found views, and the same
        // views are stored in the cell fields below, so setClickable(false) in updateStatusViews
        // stops them from reacting to touches.
        v.findViewById(R.id.status_select_dinner).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDinnerClick();
                    }});

        v.findViewById(R.id.status_select_wheels).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onWheelsClick();
                    }});

        v.findViewById(R.id.status_select_repair).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRepairClick();
                    }});

        // The parking and finish-shift cells are never made unclickable; the finish-shift cell is
        // only hidden, in state -2.
        parkingCell = (FrameLayout) v.findViewById(R.id.status_select_parking);
        finishShiftCell = (FrameLayout) v.findViewById(R.id.status_finish_smena);
        hideDinnerCell = (FrameLayout) v.findViewById(R.id.status_hide_dinner);
        hideRepairCell = (FrameLayout) v.findViewById(R.id.status_hide_repair);
        dinnerCell = (FrameLayout) v.findViewById(R.id.status_select_dinner);
        repairCell = (FrameLayout) v.findViewById(R.id.status_select_repair);
        hideTaxometrCell = (FrameLayout) v.findViewById(R.id.status_hide_taxometr);
        wheelsCell = (FrameLayout) v.findViewById(R.id.status_select_wheels);

        dinnerText = (TextView) v.findViewById(R.id.tvDinner);
        repairText = (TextView) v.findViewById(R.id.tvRepair);

        parkingCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onParkingClick();
            }
        });

        finishShiftCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinishShiftClick();
            }
        });

        setupTitleBar(v, this.getString(R.string.actionbar_title_selectstatus));
        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so the cells reflect the driver's state each time the screen comes
        // back.
        updateStatusViews();
    }

    @Override
    public BaseFragment newInstance() {
        return new StatusSelectFragment();
    }

    public void updateStatusViews() {
        Driver driver = getUser();
        // With no driver, the cells keep the look they had from the inflated layout or the last
        // update.
        if(driver == null) {
            return;
        }

        // Every branch sets the same nine properties, so nothing carries over from the previous
        // state; parkingCell and repairText are not touched.
        switch(driver.driverState.getConnectionState())
        {
            // State 2: dinner is highlighted and shows the end-dinner text, wheels are disabled,
            // and the taxometer overlay is shown.
            case 2:
                dinnerCell.setBackgroundResource(R.drawable.icon_bg_active);
                repairCell.setBackgroundResource(R.drawable.icon_bg_normal);
                wheelsCell.setClickable(false);
                repairCell.setClickable(true);
                dinnerCell.setClickable(true);
                finishShiftCell.setVisibility(View.VISIBLE);
                hideDinnerCell.setVisibility(View.GONE);
                hideRepairCell.setVisibility(View.GONE);
                hideTaxometrCell.setVisibility(View.VISIBLE);
                dinnerText.setText(this.getString(R.string.status_enddiner));
                break;
            // State 3: dinner is disabled and covered by its overlay, wheels are disabled, and
            // repair stays clickable.
            case 3:
                repairCell.setBackgroundResource(R.drawable.icon_bg_normal);
                dinnerCell.setBackgroundResource(R.drawable.icon_bg_normal);
                wheelsCell.setClickable(false);
                repairCell.setClickable(true);
                dinnerCell.setClickable(false);
                finishShiftCell.setVisibility(View.VISIBLE);
                hideDinnerCell.setVisibility(View.VISIBLE);
                hideRepairCell.setVisibility(View.GONE);
                hideTaxometrCell.setVisibility(View.VISIBLE);
                dinnerText.setText(this.getString(R.string.status_ondiner));
                break;
            // State -2: the finish-shift cell is removed, dinner is disabled and covered, and
            // wheels are enabled.
            case -2:
                dinnerCell.setBackgroundResource(R.drawable.icon_bg_normal);
                repairCell.setBackgroundResource(R.drawable.icon_bg_normal);
                wheelsCell.setClickable(true);
                repairCell.setClickable(true);
                dinnerCell.setClickable(false);
                finishShiftCell.setVisibility(View.GONE);
                hideDinnerCell.setVisibility(View.VISIBLE);
                hideRepairCell.setVisibility(View.GONE);
                hideTaxometrCell.setVisibility(View.GONE);
                dinnerText.setText(this.getString(R.string.status_ondiner));
                break;
            // All other states: dinner, repair and wheels are all clickable, and every overlay is
            // gone.
            default:
                dinnerCell.setBackgroundResource(R.drawable.icon_bg_normal);
                repairCell.setBackgroundResource(R.drawable.icon_bg_normal);
                wheelsCell.setClickable(true);
                repairCell.setClickable(true);
                dinnerCell.setClickable(true);
                finishShiftCell.setVisibility(View.VISIBLE);
                hideDinnerCell.setVisibility(View.GONE);
                hideRepairCell.setVisibility(View.GONE);
                hideTaxometrCell.setVisibility(View.GONE);
                dinnerText.setText(this.getString(R.string.status_ondiner));
                break;
        }
    }

    void onParkingClick()
    {
        submitOrder();
    }

    void onFinishShiftClick()
    {
        Driver driver = getUser();
        if(driver == null) {
            return;
        }
        // State 1 blocks ending the shift with a long toast; every other state goes on to
        // endShift.
        if(driver.driverState.getConnectionState() == 1) {
            Toast.makeText(getContext(), "Не удается завершить смену: у вас имеется активный заказ", Toast.LENGTH_LONG).show();
        } else {
            endShift();
        }
    }

    void onDinnerClick()
    {
        Driver driver = getUser();
        if(driver == null) { return; }
        // Acts as a toggle. From the default state a tap sends status 2, and once the driver is in
        // state 2 the next tap sends 0. Dinner is unclickable in states 3 and -2, so those states
        // do not reach here by tapping.
        if(driver.driverState.getConnectionState() == 2)
        {
            sendStatus(0);
        }
        else
        {
            sendStatus(2);
        }
    }

    void sendStatus(int status)
    {
        SetDriverStatusRequest request = new SetDriverStatusRequest(status);

        showProgress();
        // Passes this fragment as the callback, so every status sent through here shares the
        // onResponse/onFailure handling below.
        getApiClient().sendCommand(request, this);
    }

    protected void endShift() {
        DriverConnection client = getApiClient();
        // Unlike sendStatus, this returns without showing progress when there is no client.
        if(client == null) { return; }

        showProgress();
        client.sendCommand(new ShiftEndRequest(), new ResponseCallback() {
            @Override
            public void onResponse(CommandResult result) {
                hideProgress();

                // A getOk of 0 goes to handleResponse; success navigates back, posted through
                // runOnUi so navigation runs on the UI thread.
                if(result.getOk() == 0) {
                    handleResponse(result);
                }
                else {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {

                            navigateBack();
                        }
                    });
                }
            }

            @Override
            public void onFailure() {
                // A transport failure here opens the side menu rather than the connection error
                // screen used by the other callbacks.
                hideProgress();
                showSideMenu();
            }
        });
    }

    @Override
    public void onResponse(CommandResult result) {
        hideProgress();
        // A getOk of 0 means the command failed and is passed to handleResponse; any other value
        // opens the cabinet.
        if(result.getOk() == 0) {
            handleResponse(result);
        }
        else {
            getEstActivity().showCabinet(TransitionType.Standard);
        }
    }

    @Override
    public void onFailure() {
        hideProgress();
        getEstActivity().showConnectionError();
    }

    void onWheelsClick() {
        final Driver driver = getUser();
        if(driver == null) { return; }
        // Same split as in ParkingSelectFragment. In state -2 with more than one order, the car
        // list opens in mode 1 with id 0; otherwise a SetWorkWheelRequest(0L) is sent through
        // sendRequest.
        if (driver.driverState.getConnectionState() == -2 && driver.orderList.getOrders().size() > 1) {
            getEstActivity().showCarList(1, 0L, "",null, TransitionType.Standard);
        } else {
            SetWorkWheelRequest request = new SetWorkWheelRequest(0L);
            showProgress();
            sendRequest(request, new ResponseCallback() {

                @Override
                public void onResponse(CommandResult result) {
                    hideProgress();
                    // A successful result only hides progress; the cells are not updated until
                    // updateStatusViews runs again.
                    if (result.getOk() == 0) {
                        handleResponse(result);
                    }

                }

                @Override
                public void onFailure() {
                    hideProgress();
                    getEstActivity().showConnectionError();
                }
            });

        }
    }

    void onRepairClick() {
        // Repair goes through the area list with -1 and a forward transition, the same screen
        // ParkingSelectFragment returns to when backMode is 0.
        getEstActivity().showAreaList(-1, TransitionType.Next);
    }

    @Override
    public int getContentMode() {
        return 3;
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }
}
