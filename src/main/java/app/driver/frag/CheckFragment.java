/*
 * Shows the end-of-ride receipt for the order passed in the arguments and lets the driver close
 * the ride. onCreate reads one or two Order objects, a mode and a quick-show flag. onCreateView
 * binds the views, then updateRoute fills the addresses, time and distance, and updateTotals
 * rebuilds the itemised lines and the total from the Order fields, the current OrderRequest's trip
 * details and its cost configs. onResume plays the paper-roll intro only the first time the view
 * is built for these arguments. Pay sends a CloseOrderRequest, back returns to the taximeter, and
 * tapping the total opens the calculator.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import est.driver.ESTApp;
import est.driver.gps.TaxoRepCollector;
import est.driver.json.CloseOrderRequest;
import est.driver.json.CommandResult;
import est.driver.json.DriverCostConfig;
import est.driver.json.OrderRequest;
import est.driver.json.PdaAddress;
import est.driver.model.Order;
import est.driver.model.ServiceOption;
import est.driver.plus.R;
import est.driver.user.Driver;
import est.driver.user.GraphicSettings;
import est.driver.utils.AcronymDictionary;
import app.driver.common.DialogManager;
import app.driver.common.ResponseCallback;
import app.driver.common.TextUtils2;
import app.driver.common.TransitionType;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckFragment extends BaseFragment {

    private TextView address1;
    private TextView address2;
    private TextView distanceView;
    private TextView timeView;
    private TextView totalView;

    /**
     * The order whose fields build the receipt. updateRoute and sendPayment change it in place
     * before it is sent.
     */
    private Order result;
    /**
     * Optional second order, null when the arguments lack "result2". When set, updateRoute
     * compares against its total and calculatedPrice instead of result's, and it is sent next to
     * result.
     */
    private Order result2;
    /**
     * Passed unchanged to the taximeter and calculator screens. A nonzero value also makes the
     * total clickable.
     */
    private int activityMode;
    private LinearLayout linesContainer;
    private boolean quickShow;
    private LinearLayout paperContainer;
    private FrameLayout bottomFrame;
    private FrameLayout topMarginsFrame;
    private TextView totalHeader;
    /**
     * True once the intro has run or been skipped, so onResume only shows the paper instead of
     * animating again.
     */
    private boolean animated = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // With missing arguments the base class's navigateBack is called, not this class's
        // override that opens the taximeter, and no fields are read.
        if (isMissingState(args)) {
            super.navigateBack();
            return;
        }
        result = (Order) args.getSerializable("result");
        if (args.containsKey("result2")) {
            result2 = (Order) args.getSerializable("result2");
        } else {
            result2 = null;
        }

        activityMode = args.getInt("activityMode");
        quickShow = args.getBoolean("quickShow");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_check, container, false);

        view.findViewById(R.id.flLeftButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftClick();
            }
        });
        view.findViewById(R.id.flRightButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPayClick();
            }
        });
        address1 = (TextView) view.findViewById(R.id.tvAdr1);
        address2 = (TextView) view.findViewById(R.id.tvAdr2);
        distanceView = (TextView) view.findViewById(R.id.tvDist);
        timeView = (TextView) view.findViewById(R.id.tvTime);
        totalView = (TextView) view.findViewById(R.id.tvItogo);
        paperContainer = (LinearLayout) view.findViewById(R.id.llPaper);
        bottomFrame = (FrameLayout) view.findViewById(R.id.flBottom);
        topMarginsFrame = (FrameLayout) view.findViewById(R.id.topMarginsFrame);

        linesContainer = (LinearLayout) view.findViewById(R.id.llLines);
        // Only a nonzero mode lets the total open the calculator through onTotalClick.
        if (activityMode != 0) {
            totalView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTotalClick();
                }
            });
        } else {
            // mode 0: the total gets no clickable background
            totalView.setBackgroundResource(0);
        }
        totalHeader = (TextView) view.findViewById(R.id.tvItogoHeader);
        // animated is reset before the content is filled, so a rebuilt view animates again unless
        // quickShow is set below.
        animated = false;
        updateRoute();
        updateTotals();

        // On a quick show the intro is marked as done and the bottom frame gets its final
        // background at once.
        if (quickShow) {
            animated = true;

            bottomFrame.setBackgroundResource(R.drawable.check_bottom_empty);
        }
        // Writing true back into the arguments makes any later rebuild of this view from the same
        // arguments skip the intro.
        getArguments().putBoolean("quickShow", true);
        quickShow = true;

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();


        // The first resume after the view is built animates. Later resumes only make the paper
        // visible.
        if (!animated) {
            playIntroAnimation();
        } else {
            paperContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public BaseFragment createInstance() {
        return copyInstance();
    }

    @Override
    public BaseFragment newInstance() {
        return new CheckFragment();
    }

    /**
     * Fills the time, distance and address labels, and first may replace result.distance with the
     * server's total distance.
     */
    private void updateRoute() {
        Driver driver = getUser();
        if (driver == null) {
            return;
        }
        // Example: with result2 set, result2's total is used, but it is still rounded by
        // result.multiplier.
        Order bill = (result2 == null ? result : result2);
        double total = TextUtils2.roundTo(bill.computeTotal(), result.multiplier);

        // The server distance is taken only for an unconfirmed result whose rounded total is below
        // the relevant calculatedPrice, and only when the current order has trip details.
        if ((ESTApp.instance.user.orderQueue.current != null)
                && (ESTApp.instance.user.orderQueue.current.tripDetails != null) && !result.confirmed) {
            if (((result2 == null) && (total < result.calculatedPrice)) ||
                    ((result2 != null) && (total < result2.calculatedPrice))) {
                try {
                    JSONArray details = ESTApp.instance.user.orderQueue.current.tripDetails.getJSONArray("trip-details");
                    for (int i = 0; i < details.length(); i++) {
                        JSONObject item = details.getJSONObject(i);
                        String code = item.optString("code");
                        // The "units" of a "total-distance" entry becomes the distance of both
                        // orders. If several entries match, the last one wins.
                        if ("total-distance".equals(code)) {
                            result.distance = item.getDouble("units");
                            if (result2 != null) {
                                result2.distance = result.distance;
                            }
                        }

                    }
                } catch (Exception e) {
                    // malformed trip details keep the local distance
                }
            }
        }
        timeView.setText(TextUtils2.formatDuration(getEstApp(), (int) result.orderId));
        distanceView.setText(TextUtils2.formatDistance(getEstApp(), result.distance));

        // The address labels use the order queue's current request, which can be null after a ride
        // closed without a dispatched order.
        OrderRequest order = driver.orderQueue.current;
        if (order == null) {
            address1.setText(getString(R.string.taxo_oncity));
            address2.setText(getString(R.string.taxo_oncity));
        } else {
            // The start title comes from getPickupAddress and the end title from the last element
            // of getDestinations. A missing title falls back to the in-city text.
            PdaAddress beginAddress = order.getPickupAddress();
            String startName = beginAddress != null && beginAddress.getTitle() != null ? beginAddress.getTitle() : getString(R.string.taxo_oncity);
            address1.setText(startName);
            String endName = null;
            PdaAddress[] addressesPlus = order.getDestinations();
            if (addressesPlus != null && addressesPlus.length > 0) {
                PdaAddress endAddress = addressesPlus[addressesPlus.length - 1];
                endName = endAddress.getTitle();
            }
            if (endName == null) {
                endName = getString(R.string.taxo_oncity);
            }
            address2.setText(endName);
        }
    }


    /**
     * Inflates one key/value row and appends it to linesContainer, so rows appear in call order.
     */
    private void addLine(String key, Spannable value) {
        ViewGroup line = (ViewGroup) getEstActivity().getLayoutInflater().inflate(R.layout.block_check_in_line, linesContainer, false);
        TextView keyView = (TextView) line.findViewById(R.id.tvText);
        TextView valueView = (TextView) line.findViewById(R.id.tvValue);
        keyView.setText(key);
        valueView.setText(value);
        linesContainer.addView(line);
    }


    /**
     * Rebuilds the receipt rows and the total. A limit-included order shows a cashless text and no
     * sum. Otherwise the rows come from the trip details when the local total is below the
     * calculated price, or from the Order's own fee fields when it is not.
     */
    private void updateTotals() {
        // addLine only appends, so the container is cleared first to keep repeated calls from
        // duplicating rows.
        linesContainer.removeAllViews();

        OrderRequest order = getUser().orderQueue.current;

        DriverCostConfig contractorCostTotals = order != null ? order.getContractorCostTotals() : null;
        DriverCostConfig driverCostTotals = order != null ? order.getDriverCostTotals() : null;
        // Either cost config with the flag set to 1 stops the total from being tapped and drops
        // its background.
        if (contractorCostTotals != null && contractorCostTotals.getDisableDriverCheckEditing() == 1) {
            totalView.setEnabled(false);
            totalView.setBackgroundColor(0);
        } else if (driverCostTotals != null && driverCostTotals.getDisableDriverCheckEditing() == 1) {
            totalView.setEnabled(false);
            totalView.setBackgroundColor(0);
        }

        if (order != null && order.hasIncludeLimit()) {
            totalHeader.setVisibility(View.GONE);
            totalView.setText(ESTApp.instance.getString(R.string.ch_cashless));
            if (result.tariffId != 0 || result.zoneId != 0) {
                // Example: tariffId 2 and zoneId 3 give a duration of 300, formatted by
                // formatDuration.
                addLine(ESTApp.instance.getString(R.string.ch_idle), TextUtils2.formatDuration(getEstApp(), result.tariffId * 60 + result.zoneId * 60));
            }
        } else {
            totalHeader.setVisibility(View.VISIBLE);

            double price = TextUtils2.roundTo(result.computeTotal(), result.multiplier);

            // This branch runs only for a non-fixed order whose rounded local total is below
            // calculatedPrice.
            if ((price < result.calculatedPrice) && (!result.fixedPrice)) {
                boolean no_route = false;
                try {
                    // no_route is true when the current order has trip details, and that selects
                    // the trip-detail rows below.
                    no_route = ESTApp.instance.user.orderQueue.current.tripDetails != null;
                } catch (NullPointerException e) {
                    // A null link in the chain is rethrown with a message naming the first null
                    // one and keeps the original stack trace. If current itself is non-null, the
                    // original exception is rethrown unchanged.
                    NullPointerException newEx;
                    if (ESTApp.instance != null) {
                        if (ESTApp.instance.user != null) {
                            if (ESTApp.instance.user.orderQueue != null) {
                                if (ESTApp.instance.user.orderQueue.current != null) {
                                    throw e;
                                } else {
                                    newEx = new NullPointerException(e.getMessage() + " orders.work is null.");
                                }
                            } else {
                                newEx = new NullPointerException(e.getMessage() + " orders is null.");
                            }
                        } else {
                            newEx = new NullPointerException(e.getMessage() + " driver is null.");
                        }
                    } else {
                        newEx = new NullPointerException(e.getMessage() + " app is null.");
                    }
                    newEx.setStackTrace(e.getStackTrace());
                    throw newEx;
                }
                if (!no_route) {
                    // Without trip details, a calculatedPrice equal to minimumPrice is shown as
                    // the map price. Otherwise it is shown as the taximeter price, followed by a
                    // downtime row if any waiting or parking fee exists.
                    if (result.calculatedPrice == result.minimumPrice) {
                        addLine(ESTApp.instance.getString(R.string.ch_by_map), TextUtils2.formatCurrencySpan(result.calculatedPrice));
                    } else {
                        addLine(ESTApp.instance.getString(R.string.ch_by_taximeter), TextUtils2.formatCurrencySpan(result.calculatedPrice));
                        if (result.waitingFee != 0 || result.parkingFee != 0) {
                            addLine(ESTApp.instance.getString(R.string.ch_by_downtime), TextUtils2.formatCurrencySpan(result.waitingFee + result.parkingFee));
                        }
                    }
                } else {
                    try {
                        JSONArray details = ESTApp.instance.user.orderQueue.current.tripDetails.getJSONArray("trip-details");
                        boolean is_fixed = false;
                        for (int i = 0; i < details.length(); i++) {
                            JSONObject item = details.getJSONObject(i);
                            String code = item.optString("code");
                            // Each known code adds one row with its "sum", and a missing sum shows
                            // as 0. A "dispatcher-specified" entry marks the price as fixed.
                            if ("prepay".equals(code)) {
                                addLine(ESTApp.instance.getString(R.string.ch_prepay), TextUtils2.formatCurrencySpan(item.optDouble("sum", 0)));
                            } else if ("distance".equals(code)) {
                                addLine(ESTApp.instance.getString(R.string.ch_by_dist), TextUtils2.formatCurrencySpan(item.optDouble("sum", 0)));
                            } else if ("dispatcher-specified".equals(code)) {
                                addLine(ESTApp.instance.getString(R.string.ch_dispatcher_specified), TextUtils2.formatCurrencySpan(item.optDouble("sum", 0)));
                                is_fixed = true;
                            }
                        }
                        // When the price is not fixed, downtime gets its own row and each
                        // additional trip entry gets a row with its sum plus both surcharges of
                        // the first item whose code matches.
                        if (!is_fixed) {
                            if (result.waitingFee != 0 || result.parkingFee != 0) {
                                addLine(ESTApp.instance.getString(R.string.ch_by_downtime), TextUtils2.formatCurrencySpan(result.waitingFee + result.parkingFee));
                            }
                            if (ESTApp.instance.user.orderQueue.current.tripDetails != null) {
                                JSONArray details_add = ESTApp.instance.user.orderQueue.current.tripDetails.getJSONArray("additional-trip-details");
                                for (int i = 0; i < details_add.length(); i++) {
                                    JSONObject item = details_add.getJSONObject(i);
                                    String code = item.optString("code");
                                    AcronymDictionary.AcronymEntry acr = AcronymDictionary.get(code);
                                    double val = item.optDouble("sum", 0);
                                    if (result.items != null) {
                                        for (ServiceOption t : result.items) {
                                            if (t.code.equals(code)) {
                                                val += t.surchargeA + t.surchargeB;
                                                break;
                                            }
                                        }
                                    }
                                    addLine(acr.name, TextUtils2.formatCurrencySpan(val));
                                }
                            }
                        } else if (result.waitingFee != 0 || result.parkingFee != 0) {
                            // For a fixed price the surcharges of every item are folded into the
                            // downtime row. Example: waiting 10, parking 5 and one item with
                            // surcharges 2 and 3 give 20.
                            double val = result.waitingFee + result.parkingFee;
                            if (result.items != null) {
                                for (ServiceOption t : result.items) {
                                    val += t.surchargeA + t.surchargeB;
                                }
                            }
                            addLine(ESTApp.instance.getString(R.string.ch_by_downtime), TextUtils2.formatCurrencySpan(val));
                        }
                    } catch (Exception e) {
                        // Any failure is only logged. Rows added before it stay, and the total
                        // below is still set.
                        Log.e("FCheckV2", e.toString());
                    }
                }
                // In this branch the shown total is result.price, not the computed total.
                price = TextUtils2.roundTo(result.price, result.multiplier);
            } else {
                // The prepay row is always added, even for zero. The other fee rows appear only
                // when nonzero.
                addLine(ESTApp.instance.getString(R.string.ch_prepay), TextUtils2.formatCurrencySpan(result.additionalFee));

                if (result.baseFare != 0) {
                    addLine(ESTApp.instance.getString(R.string.ch_by_dist), TextUtils2.formatCurrencySpan(result.baseFare));
                }
                if (result.routeFare != 0) {
                    addLine(ESTApp.instance.getString(R.string.ch_by_time), TextUtils2.formatCurrencySpan(result.routeFare));
                }
                if (result.waitingFee != 0 || result.parkingFee != 0) {
                    addLine(ESTApp.instance.getString(R.string.ch_by_downtime), TextUtils2.formatCurrencySpan(result.waitingFee + result.parkingFee));
                }

                if (result.items != null) {
                    for (ServiceOption t : result.items) {
                        AcronymDictionary.AcronymEntry acr = AcronymDictionary.get(t.code);
                        addLine(acr.name, TextUtils2.formatCurrencySpan(t.total));
                    }
                }
            }

            // A positive costTime is shown as a negative row and taken off the total, which is
            // floored at zero. Example: a total of 150 with costTime 200 shows 0.
            if (order != null && order.getCostTime() != null && order.getCostTime() > 0) {
                addLine(ESTApp.instance.getString(R.string.ch_discount), TextUtils2.formatCurrencySpan(-order.getCostTime().floatValue()));
                price -= (double) order.getCostTime().floatValue();
                if (price < 0) {
                    price = 0;
                }
            }

            totalView.setText(TextUtils2.formatCurrencySpan(price));
        }
    }

    /**
     * Marks the intro as played, then shows the final state at once with primitive graphics, or
     * runs a timed sequence. The paper is hidden, rolls in over 2 seconds from 200 ms, and the
     * bottom frame changes to its second background at 1900 ms and its final one at 2100 ms.
     */
    private void playIntroAnimation() {
        animated = true;

        if (GraphicSettings.isPrimitiveGraphic()) {
            showFinalState();
        } else {
            bottomFrame.setBackgroundResource(R.drawable.check_bottom_empty_1);
            selectMenuItem(4);

            paperContainer.setVisibility(View.INVISIBLE);

            // Handlers made here post to the calling thread's looper, which is the main thread in
            // onResume, so the runnables may touch views.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("LBS", "go Animation");

                    if (paperContainer == null) {
                        return;
                    }

                    try {
                        paperContainer.setVisibility(View.VISIBLE);
                        Animation anim = AnimationUtils.loadAnimation(getEstActivity(), R.anim.roll2);
                        anim.setDuration(2 * 1000);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                paperContainer.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        // The paper is made visible before the animation starts, so a failure
                        // inside the try still leaves it shown.
                        paperContainer.startAnimation(anim);
                    } catch (Exception e) {
                        // a failed animation leaves the paper shown
                    }
                }
            }, 200);


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bottomFrame != null) {
                        bottomFrame.setBackgroundResource(R.drawable.check_bottom_empty_2);
                    }
                }
            }, 1900);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bottomFrame != null) {
                        bottomFrame.setBackgroundResource(R.drawable.check_bottom_empty);
                    }
                }
            }, 2100);
        }
    }

    /**
     * Used in place of the animation. It gives the same end result: the final bottom background,
     * the visible paper and the same menu selection.
     */
    private void showFinalState() {
        bottomFrame.setBackgroundResource(R.drawable.check_bottom_empty);
        paperContainer.setVisibility(View.VISIBLE);
        selectMenuItem(4);
    }

    @Override
    public void applyActionBarPadding() {
        super.applyActionBarPadding();
        int actionBarHeight = getActionBarHeight();
        // Pushes the content below the action bar by padding the top frame with its height.
        topMarginsFrame.setPadding(0, actionBarHeight, 0, 0);
    }

    private void onLeftClick() {
        navigateBack();
    }

    private void onPayClick() {
        // With no current order the ride is closed locally. Otherwise the driver is asked first
        // when a positive costTime would be deducted, and sendPayment runs after the answer.
        final OrderRequest order = getUser().orderQueue.current;
        if (order == null) {
            // With no current order the ride is closed locally: the trip is reset and the main
            // screen is shown, with no request sent.
            getGpsManager().reset(true);
            getEstActivity().showCabinet(TransitionType.Standard);
            com.flurry.android.e.b(getEstActivity(), "Bombila ride");
        } else {
            if (order.getCostTime() != null && order.getCostTime() > 0) {
                String message = getString(R.string.check_quest_free) + ' ' + TextUtils2.formatCurrencySpan(order.getCostTime().floatValue()) + " ?";
                DialogManager.show(0, R.string.ahtung, message,
                        R.string.yes, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendPayment(order);
                            }
                        }, R.string.no, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Answering no clears costTime only while sendPayment builds its
                                // request, so the request gets null and the order keeps its value
                                // afterwards.
                                Float bak = order.getCostTime();
                                order.setCostTime(null);
                                sendPayment(order);
                                order.setCostTime(bak);
                            }
                        });
            } else {
                sendPayment(order);
            }
        }
    }

    /**
     * Copies driver, profile, order and app data into result's fields, then sends the close
     * request with a progress indicator shown.
     */
    private void sendPayment(OrderRequest order) {
        try {
            Driver driver = getUser();
            // If any lookup here throws, the error is only logged. Fields set before it keep their
            // values and the request is still sent.
            result.startAddress = driver.orderQueue.current.getDriverCostTotals().toJson().toString();
            result.endAddress = order.getServiceId();
            result.paymentType = driver.getDriverId() + "";
            result.carClass = driver.credentials.getActiveProfile().getOrgId() + "";
            result.driverName = driver.credentials.getActiveProfile().getName() + "";
            result.clientPhone = order.getStationId();
            result.statusText = ESTApp.instance.getAppVersionName();
        } catch (Exception e) {
            Log.e("anddr", "", e);
        }

        // The costTime passed here is read now, which is why the no-answer path can clear it
        // around this call.
        CloseOrderRequest r = new CloseOrderRequest(order.getServiceId(), order.getCostTime(), result, result2,
                order.getDriverCostState());
        showProgress();
        sendRequest(r, new ResponseCallback() {
            @Override
            public void onResponse(CommandResult result) {
                hideProgress();
                // A zero ok value goes to the base handler. Any other value passes the closed trip
                // to TaxoRepCollector.
                if (result.getOk() == 0) {
                    handleResponse(result);
                } else {
                    // The callback parameter hides the field, so the outer Order is reached
                    // through CheckFragment.this.
                    TaxoRepCollector.sendTrip(CheckFragment.this.result);
                }
            }

            @Override
            public void onFailure() {
                // On a failed request the progress indicator is closed and the side menu is
                // opened, and the receipt stays as it was.
                hideProgress();
                showSideMenu();
            }
        });
    }

    /**
     * The calculator opens only for a known driver with a current order.
     */
    private void onTotalClick() {
        Driver driver = getUser();
        if (driver == null) {
            return;
        }
        if (driver.orderQueue.current == null)
            return;

        proceedToNextStep();
    }

    private void proceedToNextStep() {

        // Both orders save their state before the calculator screen receives them.
        result.saveState();
        if (result2 != null) {
            result2.saveState();
        }

        getEstActivity().showCalculator(result, result2, activityMode, TransitionType.NoAnimation);
    }

    @Override
    public void navigateBack() {
        // Back always opens the taximeter in the same mode without animation, instead of popping
        // the back stack.
        getEstActivity().showTaxometer(activityMode, TransitionType.NoAnimation);
    }

    @Override
    public int getContentMode() {
        return 3;
    }
}
