/*
 * Shows the receipt for a finished ride and lets the driver close the order. The receipt lists
 * trip duration and distance, start and end addresses, fare lines and a total. onCreate reads the
 * Order results and display flags from the arguments. onCreateView fills addresses and fares and
 * marks the arguments with quickShow, so a rebuilt view skips the paper-roll animation that
 * onResume otherwise plays once. The right button builds a CloseOrder from the driver's current
 * order and the results, optionally without the discount, and sends it. When activityMode is not
 * 0, tapping the total opens a calculator or correction screen. Going back returns to the
 * taximeter.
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
import app.driver.common.DialogManager;
import app.driver.common.ResponseCallback;
import app.driver.common.TextUtils2;
import app.driver.common.TransitionType;
import est.driver.gps.TaxoRepCollector;
import est.driver.json.CloseOrder;
import est.driver.json.CommandResult;
import est.driver.json.OrderRequest;
import est.driver.json.PdaAddress;
import est.driver.plus.R;
import est.driver.model.Order;
import est.driver.user.Driver;


public class CheckFragment2 extends BaseFragment {


    // ---- fields --------------------------------------

    private TextView timeText;
    private TextView distanceText;
    private TextView addressLine1;
    private TextView addressLine2;
    private LinearLayout paperLayout;
    private FrameLayout bottomFrame;

    /**
     * Main result from the "result" argument; it feeds the time, distance and fare display and, on
     * submit, the trip report fields.
     */
    private Order checkResult;
    /**
     * Optional second result from "result2", null when absent; it is sent with the CloseOrder and
     * passed to the calculator.
     */
    private Order checkResultExtra;

    private TextView totalText;
    private TextView totalHeaderText;
    private LinearLayout linesLayout;

    /**
     * Passed through to the taximeter, calculator and correction screens; 0 leaves the total
     * without a click listener.
     */
    private int activityMode;
    /**
     * Becomes true after the first onCreateView and is stored in the arguments, so only the first
     * view animates.
     */
    private boolean quickShow;
    private FrameLayout topMarginsFrame;

    /**
     * Set once the animation has started or been skipped; onResume checks it so the roll plays
     * once per view.
     */
    private boolean paperAnimated = false;

    // -------- initialization --------------------


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // When isMissingState rejects the bundle, the fragment navigates back through the base
        // class and the fields stay unset.
        if (isMissingState(bundle)) {
            super.navigateBack();
            return;
        }

        checkResult = (Order) bundle.getSerializable("result");
        // result2 is optional, so its absence leaves the extra result null.
        if (bundle.containsKey("result2")) {
            checkResultExtra = (Order) bundle.getSerializable("result2");
        } else {
            checkResultExtra = null;
        }

        activityMode = bundle.getInt("activityMode");
        quickShow = bundle.getBoolean("quickShow");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.f_check, container, false);

        // bottom menu
        view.findViewById(R.id.flLeftButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onLeftButtonClick();
            }
        });
        view.findViewById(R.id.flRightButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onRightButtonClick();
            }
        });

        addressLine1 = (TextView) view.findViewById(R.id.tvAdr1);
        addressLine2 = (TextView) view.findViewById(R.id.tvAdr2);
        distanceText = (TextView) view.findViewById(R.id.tvDist);
        timeText = (TextView) view.findViewById(R.id.tvTime);
        totalText = (TextView) view.findViewById(R.id.tvItogo);
        paperLayout = (LinearLayout) view.findViewById(R.id.llPaper);
        bottomFrame = (FrameLayout) view.findViewById(R.id.flBottom);
        topMarginsFrame = (FrameLayout) view.findViewById(R.id.topMarginsFrame);

        linesLayout = (LinearLayout) view.findViewById(R.id.llLines);

        // Mode 0 removes the total's background and attaches no listener, so openDetails is
        // reachable only in other modes.
        if (activityMode == 0) {
            totalText.setBackgroundResource(0);
        } else {
            totalText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetails();
                }
            });
        }

        totalHeaderText = (TextView) view.findViewById(R.id.tvItogoHeader);

        // Reset for each new view; the quickShow check below may mark it done.
        paperAnimated = false;

        fillAddresses();
        fillFares();

        // On a quick show the bottom frame gets its final background at once.
        if (quickShow) {
            paperAnimated = true;
            bottomFrame.setBackgroundResource(R.drawable.check_bottom_empty);
        }

        // Written back to the arguments, so a view recreated from the same arguments counts as a
        // quick show.
        getArguments().putBoolean("quickShow", true);
        quickShow = true;

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume plays the roll; later resumes just show the paper, which
        // playEntryAnimation may have left invisible.
        if (!paperAnimated) {
            playEntryAnimation();
        } else {
            paperLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public BaseFragment createInstance() {
        // createInstance returns copyInstance(), while newInstance returns a blank fragment.
        return copyInstance();
    }

    // -------- spec implementations ----------------------------

    @Override
    public BaseFragment newInstance() {
        return new CheckFragment2();
    }

    private void fillAddresses() {
        Driver user = getUser();
        if (user == null)
            return;

        // Leaves the address lines untouched when there is no user; without a current order, both
        // lines show the "on city" text. The trip time is formatted from checkResult.orderId cast
        // to int.
        timeText.setText(TextUtils2.formatDuration(getEstApp(), (int) checkResult.orderId));
        distanceText.setText(TextUtils2.formatDistance(getEstApp(), checkResult.distance));

        OrderRequest order = user.orderQueue.current;
        if (order == null) {
            addressLine1.setText(getString(R.string.taxo_oncity));
            addressLine2.setText(getString(R.string.taxo_oncity));
            return;
        }


        // The start line takes its title from getPickupAddress and falls back to the "on city"
        // text when it is missing.
        PdaAddress sourceAddr = order.getPickupAddress();
        String sl1 = null;
        if (sourceAddr != null) {
            if (sourceAddr.getTitle() != null)
                sl1 = sourceAddr.getTitle();
        }
        if (sl1 == null)
            sl1 = getString(R.string.taxo_oncity);
        addressLine1.setText(sl1);

        String sl2 = null;
        // The end line uses the last destination, so with several stops only the final one is
        // shown. An empty array or a null title falls back to "on city".
        PdaAddress destAddr[] = order.getDestinations();
        if (destAddr != null && destAddr.length > 0) {
            sl2 = destAddr[destAddr.length - 1].getTitle();
        }
        if (sl2 == null)
            sl2 = getString(R.string.taxo_oncity);
        addressLine2.setText(sl2);

    }

    /**
     * Inflates one key/value row without attaching it, then appends it to linesLayout, so rows
     * appear in call order.
     */
    private void addFareLine(String key, Spannable value) {
        ViewGroup linearLayout = (ViewGroup) getEstActivity().getLayoutInflater().inflate(
                R.layout.block_check_in_line, linesLayout, false);
        TextView tv = (TextView) linearLayout.findViewById(R.id.tvText);
        tv.setText(key);
        tv = (TextView) linearLayout.findViewById(R.id.tvValue);
        tv.setText(value);

        linesLayout.addView(linearLayout);
    }

    /**
     * Rebuilds the fare rows from checkResult and the current order, then sets the total. The
     * cashless branch lists idle time only. Otherwise one of three pricing cases fills the rows,
     * and any discount is applied last.
     */
    private void fillFares() {
        linesLayout.removeAllViews();
        OrderRequest order = getUser().orderQueue.current;

        double total;

        // cashless order: only the idle time is listed
        if (order != null && order.hasIncludeLimit() && order.getDriverCostState() == 1) {
            totalHeaderText.setVisibility(View.GONE);
            totalText.setText(ESTApp.instance.getString(R.string.ch_cashless));

            // tariffId and zoneId are each multiplied by 60 and summed; for example 3 and 2 give
            // 300. The row is added only if either value is non-zero.
            int idle = checkResult.tariffId * 60 + checkResult.zoneId * 60;
            if (checkResult.tariffId != 0 || checkResult.zoneId != 0) {
                addFareLine(ESTApp.instance.getString(R.string.ch_idle),
                        TextUtils2.formatDuration(getEstApp(), idle));
            }

            // The cashless case returns before the discount step and leaves the total text as the
            // cashless label.
            return;
        }

        totalHeaderText.setVisibility(View.VISIBLE);
        // Starting total: computeTotal rounded by roundTo with multiplier. The itemized case keeps
        // this value.
        total = TextUtils2.roundTo(checkResult.computeTotal(), checkResult.multiplier);

        // the calculated price is above the taximeter total
        if (total < checkResult.calculatedPrice
                && (order == null || order.getDriverCostState() != 0 || !checkResult.fixedPrice)) {
            // This case applies when the rounded total is below calculatedPrice, unless the order
            // has cost state 0 with a fixed price; for example, total 180 with calculatedPrice 200
            // and no current order lands here. The price is labelled as a map price when it equals
            // minimumPrice, and as a taximeter price otherwise.
            if (checkResult.calculatedPrice == checkResult.minimumPrice) {
                addFareLine(ESTApp.instance.getString(R.string.ch_by_map),
                            TextUtils2.formatCurrencySpan((checkResult.calculatedPrice)));
            } else {
                addFareLine(ESTApp.instance.getString(R.string.ch_by_taximeter),
                            TextUtils2.formatCurrencySpan((checkResult.calculatedPrice)));
            }
            if (checkResult.parkingFee != 0) {
                addFareLine(ESTApp.instance.getString(R.string.ch_by_downtime),
                        TextUtils2.formatCurrencySpan((checkResult.parkingFee)));
            }

            // The shown total switches to checkResult.price, not calculatedPrice.
            total = checkResult.price;
        } else {
            // fixed price taken from the taximeter
            if (order != null && order.getDriverCostState() == 0 && checkResult.fixedPrice) {
                // With a fixed price and cost state 0, a single taximeter row shows price, which
                // also becomes the total.
                addFareLine(ESTApp.instance.getString(R.string.ch_by_taximeter),
                        TextUtils2.formatCurrencySpan((checkResult.price)));
                total = checkResult.price;
            } else {

                // Itemized case: the prepay row is listed even at zero. The distance, time and
                // downtime rows appear only when non-zero, and waiting and parking fees are merged
                // into one downtime row.
                addFareLine(ESTApp.instance.getString(R.string.ch_prepay),
                        TextUtils2.formatCurrencySpan((checkResult.additionalFee)));
                if (checkResult.baseFare != 0)
                    addFareLine(ESTApp.instance.getString(R.string.ch_by_dist),
                            TextUtils2.formatCurrencySpan((checkResult.baseFare)));
                if (checkResult.routeFare != 0)
                    addFareLine(ESTApp.instance.getString(R.string.ch_by_time),
                            TextUtils2.formatCurrencySpan((checkResult.routeFare)));
                if (checkResult.waitingFee != 0 || checkResult.parkingFee != 0)
                    addFareLine(ESTApp.instance.getString(R.string.ch_by_downtime),
                            TextUtils2.formatCurrencySpan((checkResult.waitingFee + checkResult.parkingFee)));
            }
        }

        // the discount is subtracted as an absolute amount
        if (order != null && order.getCostTime() != null) {
            // The discount row shows costTime negated, and the total drops by it, clamped at 0: a
            // total of 250 with costTime 300 shows 0. A null costTime skips this step.
            addFareLine(ESTApp.instance.getString(R.string.ch_discount),
                    TextUtils2.formatCurrencySpan((-order.getCostTime())));
            total -= order.getCostTime();
            if (total < 0)
                total = 0;
        }

        totalText.setText(TextUtils2.formatCurrencySpan((total)));
    }


    private void playEntryAnimation() {
        // Sets paperAnimated first so a later onResume never replays the roll. With primitive
        // graphics the paper appears at once. Otherwise the paper is hidden and three posts run on
        // the calling thread's looper. At 200 ms the paper becomes visible and rolls in over 2000
        // ms. At 1900 ms the bottom frame switches to its second background, and at 2100 ms to its
        // final one.
        paperAnimated = true;

        if (est.driver.user.GraphicSettings.isPrimitiveGraphic()) {
            showPaperImmediately();
            return;
        }

        bottomFrame.setBackgroundResource(R.drawable.check_bottom_empty_1);
        selectMenuItem(4);
        paperLayout.setVisibility(View.INVISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("LBS", "go Animation");
                // Each posted runnable checks its view for null before touching it.
                if (paperLayout == null)
                    return;

                try {
                    paperLayout.setVisibility(View.VISIBLE);
                    Animation hyperspaceJump = AnimationUtils.loadAnimation(getEstActivity(), R.anim.roll2);
                    hyperspaceJump.setDuration(2000);
                    hyperspaceJump.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            paperLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    paperLayout.startAnimation(hyperspaceJump);
                } catch (Exception e) {
                }

            }
        }, 200); // animation start delay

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


    private void showPaperImmediately() {
        // Reaches the same end state as the animation: final bottom background, visible paper and
        // menu item 4 selected.
        bottomFrame.setBackgroundResource(R.drawable.check_bottom_empty);
        paperLayout.setVisibility(View.VISIBLE);
        selectMenuItem(4);
    }

    // ---------- event handlers ----------------------------------------


    private void onLeftButtonClick() {
        navigateBack();
    }

    private void onRightButtonClick() {
        // With no current order, the GPS manager is reset and the cabinet opens without any
        // request. A positive costTime makes the driver choose whether the discount goes into the
        // request.
        Driver user = getUser();
        final OrderRequest order = user.orderQueue.current;
        if (order == null) {
            getGpsManager().reset(true);
            getEstActivity().showCabinet(TransitionType.Standard);
            com.flurry.android.e.b(getEstActivity(), "Bombila ride");
            return;
        }

        if (order.getCostTime() != null && order.getCostTime() > 0) {
            DialogManager.show(0, R.string.ahtung,
                    getString(R.string.check_quest_free) + " " +
                            TextUtils2.formatCurrencySpan((order.getCostTime())) + " ?",
                    R.string.yes,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            submitOrder(order);
                        }
                    },
                    R.string.no,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // CloseOrder reads costTime when submitOrder builds it, so clearing
                            // the value sends the order without the discount. The value is
                            // restored afterwards so the order object keeps it.
                            Float cost = order.getCostTime();
                            order.setCostTime((Float) null);
                            submitOrder(order);
                            order.setCostTime(cost);
                        }
                    });
        } else {
            submitOrder(order);
        }
    }

    /**
     * Fills checkResult's report fields from the user and order, then sends a CloseOrder built
     * from the order's service id, costTime and cost state plus both results. A failure while
     * filling the fields is only logged, and the request is still sent.
     */
    private void submitOrder(OrderRequest order) {

        try {
            // The report fields reuse checkResult's members. With cost state 1, startAddress holds
            // the cost totals as JSON; otherwise it holds the driver info as JSON. endAddress
            // holds the service id, and the driver id, org id and profile name go into
            // paymentType, carClass and driverName.
            Driver user = getUser();

            // fill the trip report fields
            if (user.orderQueue.current.getDriverCostState() == 1)
                checkResult.startAddress = user.orderQueue.current.getDriverCostTotals().toJson().toString();
            else
                checkResult.startAddress = user.driverInfo.toJson().toString();
            checkResult.endAddress = order.getServiceId();
            checkResult.paymentType = "" + user.getDriverId();
            checkResult.carClass = "" + user.credentials.getActiveProfile().getOrgId();
            checkResult.driverName = "" + user.credentials.getActiveProfile().getName();
            checkResult.clientPhone = order.getStationId();
            checkResult.statusText = ESTApp.instance.getAppVersionName();

        } catch (Exception e) {
            Log.e("anddr", "", e);
        }

        CloseOrder closeOrder = new CloseOrder(order.getServiceId(), order.getCostTime(),
                this.checkResult, this.checkResultExtra, order.getDriverCostState());

        showProgress();
        sendRequest(closeOrder, new ResponseCallback() {
            @Override
            public void onFailure() {
                // On failure the progress is hidden and the side menu shown; nothing is retried.
                hideProgress();
                showSideMenu();
            }

            @Override
            public void onResponse(CommandResult cmd) {
                hideProgress();
                // A getOk() value of 0 goes to handleResponse; any other value passes checkResult
                // to TaxoRepCollector.sendTrip.
                if (cmd.getOk() == 0) {
                    handleResponse(cmd);
                } else {
                    TaxoRepCollector.sendTrip(CheckFragment2.this.checkResult);
                }
            }
        });
    }

    @Override
    public void applyActionBarPadding() {
        super.applyActionBarPadding();
        int barHeight = getActionBarHeight();
        // Pushes the content below the action bar by the bar's height.
        topMarginsFrame.setPadding(0, barHeight, 0, 0);
    }

    private void openDetails() {
        Driver user = getUser();
        if (user == null)
            return;
        OrderRequest order = user.orderQueue.current;
        if (order == null)
            return;

        // Both results save their state before being handed to the next screen.
        checkResult.saveState();
        if (checkResultExtra != null)
            checkResultExtra.saveState();

        // Cost state 1 opens the calculator with both results; any other state opens the
        // correction screen with the main result only.
        if (order.getDriverCostState() == 1)
            getEstActivity().showCalculator(checkResult, checkResultExtra, activityMode, TransitionType.NoAnimation);
        else
            getEstActivity().showCheckCorrect(checkResult, activityMode, TransitionType.NoAnimation);

    }

    // ----- navigation stuff ----------------------------------------------


    @Override
    public void navigateBack() {
        // Back returns to the taximeter in the same activityMode without animation; the left
        // button does the same.
        getEstActivity().showTaxometer(activityMode, TransitionType.NoAnimation);
    }

    @Override
    public int getContentMode() {
        return 3;
    }

}
