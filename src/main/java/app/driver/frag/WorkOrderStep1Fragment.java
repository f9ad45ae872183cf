/*
 * Drives the first stage of an active order as a set of slides: the map (unless the stored map
 * source is negative), the order and the tariff. The right button reports arrival for the current
 * order, and the left button asks for confirmation before sending a request to be removed from it.
 * When message 18 arrives, the current order's status is checked. A missing order or status sends
 * the user back, statuses 2 and 4 keep this screen, and any other status calls checkCarCategory on
 * the activity. The order is always read fresh from user.orderQueue.current when each action runs.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import est.driver.ESTActivity;
import app.driver.common.DialogManager;
import app.driver.common.ResponseCallback;
import est.driver.json.CommandResult;
import est.driver.json.DriverArriveRequest;
import est.driver.json.OrderRequest;
import est.driver.json.UnsetDriverRequest;
import est.driver.plus.R;
import est.driver.user.Driver;

public class WorkOrderStep1Fragment extends SlidesFragment {

    FrameLayout actionBarFlipper;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_workorder_st1, container, false);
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

        // Every link is null-checked here, so the overlay is shown only when a status exists and
        // forbids removal. cancelWorkOrder refuses the same case.
        if (getUser() != null && getUser().driverState != null && getUser().driverState.getStatus() != null && !getUser().driverState.getStatus().isDriverUnsetAllowed()) {
            view.findViewById(R.id.flDisabledButton).setVisibility(View.VISIBLE);
        }
		
		return view;
	}

	@Override
	public void applyActionBarPadding() {
		// Top padding is the action bar height times the orientation factor, truncated to int; for
		// example, a height of 56 and a factor of 1.5 give 84.
		actionBarFlipper.setPadding(0, (int) (getActionBarHeight() * getOrientationFactor()), 0, 0);
	}

	@Override
	void setupAdapter() {
		// The preference defaults to 0, so the map page is added unless a negative source is
		// stored. Pages appear in the order they are added.
		if (getPreferences().getInt("mapSource", 0) >= 0) adapter.addFragment(new MapFragment2());
		adapter.addFragment(new OrderFragment());
		adapter.addFragment(new TariffFragment());
	}
	
	void submitWorkOrder() {
		Driver user = getUser();
		if (user == null) return;
		
		OrderRequest orderRequest = user.orderQueue.current;
		if (orderRequest == null) {
			navigateBack();
			return;
		}
        // Built from the current order's service id, which is read at tap time.
        final DriverArriveRequest request = new DriverArriveRequest(orderRequest.getServiceId());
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
                // A zero ok value is passed to handleResponse. Any other value records the
                // work-order event through trackWorkOrder, posted with runOnUi.
                if (response.getOk() == 0) {
                	handleResponse(response);
                } else {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            trackWorkOrder();
                        }
                    });
                }
            }
        });
	}
	
	void cancelWorkOrder() {
		Driver user = getUser();
		// Like submitWorkOrder, the tap is ignored when the user, its state or its status is missing.
		if (user == null || user.driverState.getStatus() == null) return;
		// Both guards return silently, so no dialog appears when removal is not allowed.
		if (!user.driverState.getStatus().isDriverUnsetAllowed()) return;
		
		DialogManager.show(-7, "Внимание", "Снять вас с заказа? Вы можете быть оштрафованы.", "Нет", null, "Да", new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The user and order are read again inside the confirmation handler because they
                // may have changed while the dialog was open.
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
                        // Only a zero ok value is acted on; for other values the progress
                        // indicator is just hidden.
                        if (response.getOk() == 0) {
                            handleResponse(response);
                        }
                    }
                });
            }
        });
	}

    void trackWorkOrder() {
        ESTActivity activity = getEstActivity();
        // Skipped when the fragment has no activity.
        if (activity == null) return;
        com.flurry.android.e.b(activity, "Work order");
    }

    @Override
    public BaseFragment newInstance() {
        return new WorkOrderStep1Fragment();
    }

    @Override
    public void onMessageReceived(Message msg) {
        super.onMessageReceived(msg);
        // Only code 18 triggers the status check; every message still goes to the superclass
        // first.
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
                // Statuses 2 and 4 leave the screen as it is; for example, status 5 falls to the
                // default branch and calls checkCarCategory.
                case 2:
                case 4:
                    break;
                default:
                    getEstActivity().checkCarCategory();
                    break;
            }
        }
    }
}
