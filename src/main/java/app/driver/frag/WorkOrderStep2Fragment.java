/*
 * Drives the second stage of an active order as slides: a wait timer, the map (unless the stored
 * map source is negative), order info and the tariff. The right button sends an execute request
 * for the current order, and the left button confirms and then requests removal from it. When
 * message 18 arrives, the current order's status is checked: a missing order or status goes back,
 * statuses 3 and 7 stay, and others call checkCarCategory. Responses with a zero ok value go to
 * handleResponse; other values only hide the progress indicator.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.driver.common.DialogManager;
import app.driver.common.ResponseCallback;
import est.driver.json.CommandResult;
import est.driver.json.ExecuteOrderRequest;
import est.driver.json.OrderRequest;
import est.driver.json.UnsetDriverRequest;
import est.driver.plus.R;
import est.driver.user.Driver;

public class WorkOrderStep2Fragment extends SlidesFragment {

    FrameLayout actionBarFlipper;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_workorder_st2, container, false);
		
		initViews(view);
		
		actionBarFlipper = (FrameLayout) view.findViewById(R.id.flipperActionBar);
		
		View flRightButton = view.findViewById(R.id.flRightButton);
        flRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitWorkOrder();
            }
        });

        View flLeftButton = view.findViewById(R.id.flLeftButton);
        flLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelWorkOrder();
            }
        });

        // Unlike step 1, this has no null check on getUser() or driverState. A null order also shows
        // the disabled overlay.
        if (getUser().driverState.getStatus() == null || !getUser().driverState.getStatus().isDriverUnsetAllowed()) {
            view.findViewById(R.id.flDisabledButton).setVisibility(View.VISIBLE);
        }
		
		return view;
	}

	@Override
	public void applyActionBarPadding() {
		// Top padding equals action bar height multiplied by the orientation factor, truncated by
		// the int cast.
		actionBarFlipper.setPadding(0, (int) (getActionBarHeight() * getOrientationFactor()), 0, 0);
	}



	@Override
	void setupAdapter() {
		// The wait timer is always the first page; the map is added only when the stored source is
		// 0 or more, which is the default.
		adapter.addFragment(new WaitTimerFragment());
		
		if (getPreferences().getInt("mapSource", 0) >= 0) adapter.addFragment(new MapFragment2());
		adapter.addFragment(new OrderInfoFragment());
		adapter.addFragment(new TariffFragment());
	}

	void submitWorkOrder() {
		Driver user = getUser();
		OrderRequest orderRequest = user.orderQueue.current;
		if (orderRequest == null) {
			navigateBack();
			return;
		}
		// Uses the service id of the order current at tap time.
		final ExecuteOrderRequest request = new ExecuteOrderRequest(orderRequest.getServiceId());
        showProgress();
        sendRequest(request, new ResponseCallback() {
            @Override
            public void onFailure() {
                hideProgress();
                getEstActivity().showConnectionError();
            }

            @Override
            public void onResponse(CommandResult response) {
                hideProgress();
                // Non-zero ok values are not acted on beyond hiding progress.
                if (response.getOk() == 0) {
                    handleResponse(response);
                }
            }
        });
	}
	
	void cancelWorkOrder() {
		Driver user = getUser();
		// Returns without a dialog when the order cannot be cancelled or is null, as onCreateView
		// also allows for that case.
		if (user.driverState.getStatus() == null || !user.driverState.getStatus().isDriverUnsetAllowed()) return;
		DialogManager.show(-7, "Внимание", "Снять вас с заказа? Вы можете быть оштрафованы.", "Нет", null, "Да", new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The user and order are read again on confirmation since they may have changed
                // while the dialog was shown.
                Driver user = getUser();
                if (user == null) return;

                OrderRequest orderRequest = user.orderQueue.current;
                if (orderRequest == null) {
                    navigateBack();
                    return;
                }
                UnsetDriverRequest request = new UnsetDriverRequest(orderRequest.getServiceId());
                showProgress();
                sendRequest(request, new ResponseCallback() {
                    @Override
                    public void onFailure() {
                        hideProgress();
                        getEstActivity().showConnectionError();
                    }

                    @Override
                    public void onResponse(CommandResult response) {
                        hideProgress();
                        if (response.getOk() == 0) {
                            handleResponse(response);
                        }
                    }
                });
            }
        });
	}

    @Override
    public BaseFragment newInstance() {
        return new WorkOrderStep2Fragment();
    }

    @Override
    public void onMessageReceived(Message msg) {
        super.onMessageReceived(msg);
        // Only message code 18 leads to a status check; all messages reach the superclass first.
        if (msg.what == 18)
            checkOrderState();
    }

    void checkOrderState() {
        Driver user = getUser();
        if (user == null) return;

        OrderRequest order = user.orderQueue.current;
        if (order == null || order.getStatusCode() == null) {
            navigateBack();
        } else {
            int status = order.getStatusCode();
            switch (status) {
                // Statuses 3 and 7 keep this screen; for example, status 4 reaches the default
                // branch and calls checkCarCategory.
                case 3:
                case 7:
                    break;
                default:
                    getEstActivity().checkCarCategory();
                    break;
            }
        }
    }
}
