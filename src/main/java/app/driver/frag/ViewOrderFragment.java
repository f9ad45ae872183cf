/*
 * Shows one order to a driver on a two-page flipper. The first page holds pickup, destinations,
 * pre-order time, signs and extra figures, and the second holds the tariff and the order's
 * additional services. onCreate reads the order and a close flag from the fragment arguments, and
 * onCreateView inflates both pages and caches their child views in two holder objects. onResume,
 * or a refresh message, then fills those views through bindTarifInfo and then bindOrderInfo. The
 * right button starts as a request to take the order, but bindOrderInfo can rebind it to parking
 * or to confirming a pre-order, and most request outcomes end by navigating back or handing
 * control to the hosting activity.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import est.auth.Inner.model.APIError;
import est.auth.Responses.CreditCard;
import est.auth.callbacks.CreditCardCallback;
import est.driver.ESTApp;
import est.driver.model.ServiceOption;
import est.driver.plus.R;
import est.driver.utils.AcronymDictionary;
import app.driver.common.DialogManager;
import app.driver.common.FlipView;
import app.driver.common.FlipViewIndicator;
import app.driver.common.HeaderTextView;
import app.driver.common.ResponseCallback;
import app.driver.common.RotatedTextView;
import app.driver.common.TextUtils2;
import app.driver.common.TransitionType;
import app.driver.common.Values;
import est.driver.json.CommandResult;
import est.driver.json.DriverCostConfig;
import est.driver.json.Metrics;
import est.driver.json.OrderRequest;
import est.driver.json.PdaAddress;
import est.driver.json.ReferenceAreaRequest;
import est.driver.json.SetDriverRequest;
import est.driver.json.UnsetDriverRequest;
import est.driver.user.Currency;
import est.driver.user.Driver;

import java.util.ArrayList;
import java.util.Set;

/**
 * Fragment that displays one OrderRequest and lets the driver take, confirm, park on or cancel it;
 * every view field is assigned in onCreateView before any bind method reads it.
 */
public class ViewOrderFragment extends BaseFragment {
    FrameLayout leftButton;
    FrameLayout rightButton;
    FrameLayout cancelButton;
    ImageView rightIcon;
    TextView rightText;
    ViewGroup orderInfoBlock;
    ViewGroup tarifInfoBlock;
    FlipViewIndicator titleIndicator;
    FlipView flipper;
    FrameLayout actionBar;
    LinearLayout flipIndicatorContainer;
    /**
     * One bullet per flipper page, created in code so the array length has to match the two pages
     * added to the flipper.
     */
    ImageView[] pageBullets;
    /**
     * Overlay button made visible when the driver may not take the order; tapping it explains why
     * instead of running the right button's action.
     */
    FrameLayout disabledButton;

    /**
     * Order being shown; read from the arguments in onCreate and replaced in onMessageReceived
     * when the queue holds a newer copy with the same service id.
     */
    OrderRequest order;
    OrderInfoViews orderInfoViews = new OrderInfoViews();
    TarifInfoViews tarifInfoViews = new TarifInfoViews();
    /**
     * When nonzero, a successful take of a line-type-1 order navigates back instead of asking the
     * activity to check the car category.
     */
    int closeAlways = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without the expected arguments the fragment leaves at once, so order and closeAlways are
        // not read on this path.
        if (isMissingState(args)) {
            super.navigateBack();
            return;
        }

        order = (OrderRequest) args.getSerializable("order");
        // Defaults to 0 when the argument is absent, which selects the checkCarCategory path in
        // sendOrder.
        closeAlways =  args.getInt("closeAlways", 0);
        Log.w("anddr","FOrderV2 onCreate");

    }

    @Override
    public BaseFragment createInstance() {
        return copyInstance();
    }

    @Override
    public BaseFragment newInstance() {
        return new ViewOrderFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the screen, wires the buttons and builds both flipper pages; page 0 is the
        // order block and page 1 the tariff block, matching the order the pages are added in.
        View vw = inflater.inflate(R.layout.f_vieworder_v2, container, false);

        leftButton = (FrameLayout) vw.findViewById(R.id.vo_flLeftButton);
        rightButton = (FrameLayout) vw.findViewById(R.id.vo_flRightButton);
        cancelButton = (FrameLayout) vw.findViewById(R.id.vo_flCancelButton);
        // Left button only leaves the screen; the right button's listener set here may later be
        // replaced by bindOrderInfo.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightButtonClick();
            }
        });
        rightIcon = (ImageView) vw.findViewById(R.id.vo_ivRightButton);
        rightText = (TextView) vw.findViewById(R.id.vo_tvRightButton);
        actionBar = (FrameLayout) vw.findViewById(R.id.flipperActionBar);

        // Each page is inflated against the flipper for layout parameters but not attached by the
        // inflater; addPage attaches it.
        flipper = (FlipView) vw.findViewById(R.id.fvFliper);
        orderInfoBlock = (ViewGroup) inflater.inflate(R.layout.block_view_order_info, flipper, false);
        flipper.addPage(orderInfoBlock);
        orderInfoViews.addressFrom = (HeaderTextView) orderInfoBlock.findViewById(R.id.htvAdrFrom);
        orderInfoViews.addressFromEx = (TextView) orderInfoBlock.findViewById(R.id.tvAdrFromEx);
        orderInfoViews.addressFromEx2 = (TextView) orderInfoBlock.findViewById(R.id.tvAdrFromEx2);
        orderInfoViews.addressTo = (TextView) orderInfoBlock.findViewById(R.id.tvAdrTo);
        orderInfoViews.iconText = (TextView) orderInfoBlock.findViewById(R.id.tvIcon);
        orderInfoViews.signBeznal = (ImageView) orderInfoBlock.findViewById(R.id.ivSignBeznal);
        orderInfoViews.signTrade = (ImageView) orderInfoBlock.findViewById(R.id.ivSignTrade);
        orderInfoViews.signZagorod = (ImageView) orderInfoBlock.findViewById(R.id.ivSignZagorod);
        orderInfoViews.star1 = (ImageView) orderInfoBlock.findViewById(R.id.ivStar1);
        orderInfoViews.star2 = (ImageView) orderInfoBlock.findViewById(R.id.ivStar2);
        orderInfoViews.star3 = (ImageView) orderInfoBlock.findViewById(R.id.ivStar3);
        orderInfoViews.preOrder = (FrameLayout) orderInfoBlock.findViewById(R.id.flPreOrder);
        orderInfoViews.timeTo = (TextView) orderInfoBlock.findViewById(R.id.tvTimeTo);
        orderInfoViews.timeH = (TextView) orderInfoBlock.findViewById(R.id.tvTimeH);
        orderInfoViews.timeToH = (TextView) orderInfoBlock.findViewById(R.id.tvTimeToH);
        orderInfoViews.timeToM = (TextView) orderInfoBlock.findViewById(R.id.tvTimeToM);
        orderInfoViews.separator = (ImageView) orderInfoBlock.findViewById(R.id.ivSeparator);

        orderInfoViews.dopInfo = (LinearLayout) orderInfoBlock.findViewById(R.id.llDopInfo);
        orderInfoViews.dopDist = (HeaderTextView) orderInfoBlock.findViewById(R.id.htvDopDist);
        orderInfoViews.dopDistKm = (HeaderTextView) orderInfoBlock.findViewById(R.id.htvDopDistKm);
        orderInfoViews.dopSumm = (HeaderTextView) orderInfoBlock.findViewById(R.id.htvDopSumm);
        orderInfoViews.dopSummRLeft = (HeaderTextView) orderInfoBlock.findViewById(R.id.htvDopSummRLeft);
        orderInfoViews.dopSummRRight = (HeaderTextView) orderInfoBlock.findViewById(R.id.htvDopSummRRight);
        orderInfoViews.dopDistIcon = (ImageView) orderInfoBlock.findViewById(R.id.ivDopDist);
        orderInfoViews.rotSignZagorod = (RotatedTextView) orderInfoBlock.findViewById(R.id.rtvSignZagorod);
        orderInfoViews.rotSignTrade = (RotatedTextView) orderInfoBlock.findViewById(R.id.rtvSignTrade);
        orderInfoViews.rotSignBeznal = (RotatedTextView) orderInfoBlock.findViewById(R.id.rtvSignBeznal);
        // The three rotated labels are tilted once here; bindOrderInfo only toggles their
        // visibility.
        orderInfoViews.rotSignZagorod.setRotat(45);
        orderInfoViews.rotSignTrade.setRotat(45);
        orderInfoViews.rotSignBeznal.setRotat(45);

        tarifInfoBlock = (ViewGroup) inflater.inflate(R.layout.block_view_order_tarif_2, flipper, false);
        flipper.addPage(tarifInfoBlock);
        tarifInfoViews.minimalka = (TextView) tarifInfoBlock.findViewById(R.id.tvTarifMinimalka);
        tarifInfoViews.minKm = (TextView) tarifInfoBlock.findViewById(R.id.tvTarifMinKm);
        tarifInfoViews.minTime = (TextView) tarifInfoBlock.findViewById(R.id.tvTarifMinTime);
        tarifInfoViews.km = (TextView) tarifInfoBlock.findViewById(R.id.tvTarifKm);
        tarifInfoViews.time = (TextView) tarifInfoBlock.findViewById(R.id.tvTarifTime);
        tarifInfoViews.tarif = (HeaderTextView) tarifInfoBlock.findViewById(R.id.tvTarif);
        tarifInfoViews.orderCost = (TextView) tarifInfoBlock.findViewById(R.id.tvOrderCost);
        tarifInfoViews.orderCost2 = (TextView) tarifInfoBlock.findViewById(R.id.tvOrderCost2);
        tarifInfoViews.idleTimeCost = (TextView) tarifInfoBlock.findViewById(R.id.tvIdleTimeCost);
        tarifInfoViews.addServicesContainer = (LinearLayout) tarifInfoBlock.findViewById(R.id.llAddServicesContainer);

        disabledButton = (FrameLayout) vw.findViewById(R.id.flDisabledButton);
        {
            flipIndicatorContainer = (LinearLayout) vw.findViewById(R.id.llFliperIndicator);
            pageBullets = new ImageView[2];
            for (int i = 0; i < pageBullets.length; i++) {
                pageBullets[i] = new ImageView(inflater.getContext());
                flipIndicatorContainer.addView(pageBullets[i]);
            }

            // The listener reads titleIndicator, which is assigned further down, when page events
            // arrive, keeping bullets and title strip on the same page.
            flipper.setFlipListener(new FlipView.FlipListener() {
                @Override
                public void onPageSelected(int position) {
                    updatePageBullets(position);
                    titleIndicator.setCurrentItem(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset) {
                    titleIndicator.setScrollPosition(position, positionOffset);
                }
            });
        }

        // The tariff name from the order's cost totals is appended to the second title.
        DriverCostConfig costConfig = order.getDriverCostTotals();

        titleIndicator = (FlipViewIndicator) vw.findViewById(R.id.fviTitles);
        titleIndicator.addTitle(getString(R.string.taxo_slide_order));
        titleIndicator.addTitle(getString(R.string.taxo_slide_tarif) + " " + costConfig.getName());
        // Marks the first bullet as current so the bullets match the flipper's starting page.
        updatePageBullets(0);

        disabledButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Driver user = getUser();
                String message;

                // A user with status 1 is told to complete their profile; anyone else, including a
                // null user, gets the message about missing additional services.
                if (user != null && user.status == 1) {
                    message = "Чтобы открыть доступ к выполнению заказов, корректно заполните данные о себе, о документах и автомобиле. После проверки этих данных, вы будете допущены к выполнению заказов.";
                } else {
                    message = "Вы не можете взять заказ так-как не предоставляете все необходимые дополнительные услуги.";
                }
                DialogManager.show(
                        -8,
                        "ВНИМАНИЕ!",
                        message,
                        "Прочитал",
                        null);
            }
        });
        return vw;
    }

    @Override
    public void applyActionBarPadding() {
        // Top padding is the action bar height scaled by the orientation factor; for example a 56
        // px bar with factor 1.5 gives 84 px.
        int addPad = (int) (getActionBarHeight() * getOrientationFactor());
        actionBar.setPadding(0, addPad, 0, 0);
    }

    /**
     * Fills exactly the bullet at position; with position 1 bullet 0 shows empty and bullet 1
     * full. Positions outside the array leave every bullet empty.
     */
    void updatePageBullets(int position) {
        for (int i = 0; i < pageBullets.length; i++) {
            pageBullets[i].setImageResource(
                    i == position ? R.drawable.page_bullet_full : R.drawable.page_bullet_empty
            );
        }
    }

    /**
     * Default right-button action: does nothing without a user, blocks a line-type-1 order while
     * the connection state is -2, and otherwise sends the take request.
     */
    void onRightButtonClick() {
        Driver user = getUser();
        if (user == null) {
            return;
        }

        try {
            if (order.getLineType() == 1 && user.driverState.getConnectionState() == -2) {
                // The dialog's OK leaves the screen rather than keeping the driver on an order
                // they cannot take.
                DialogManager.show(0, R.string.error, R.string.vo_noshift, android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigateBack();
                    }
                });
                return;
            }
            sendOrder();
        } catch (Exception ae) {  }
    }

    void onParkingClick() {
        submitOrder();
    }

    /**
     * Asks the server to assign this driver to the order's service id; progress is shown before
     * the request and hidden in both callbacks.
     */
    public void sendOrder() {
        SetDriverRequest commandBody = new SetDriverRequest(order.getServiceId());

        showProgress();
        sendRequest(commandBody, new ResponseCallback() {
            @Override
            public void onFailure() {
                hideProgress();
                getEstActivity().showConnectionError();
            }

            @Override
            public void onResponse(final CommandResult result) {
                hideProgress();

                // An ok value of 0 means refusal; the server's error message is shown and the
                // follow-up runs only when the dialog is dismissed.
                if (result.getOk() == 0) {
                    DialogManager.show(-3, R.string.empty_string, result.getErrorMessage(), android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Error code 5 sends the driver to payment settings; any other refusal
                            // just leaves the screen.
                            if (result.getErrorCode() == 5) {
                                final ArrayList pcards = ESTApp.instance.user.driverState.driverData.getAccounts();
                                final ArrayList ppros = ESTApp.instance.user.driverState.driverData.getCurrencies();

                                // The payment-method screen needs both the account list and the
                                // currency list to be non-empty; otherwise the settings pager
                                // opens on page 2 directly.
                                if (pcards != null && pcards.size() > 0 && ppros != null && ppros.size() > 0) {
                                    ESTApp.instance.authClient.loadCreditCards(new CreditCardCallback() {
                                        @Override
                                        public void onLoaded(ArrayList<CreditCard> cards) {
                                            getEstActivity().showPaymentMethods(pcards, ppros, cards, TransitionType.Back);
                                        }

                                        @Override
                                        public void onError(APIError error) {
                                            // A failed card load still ends on settings page 2,
                                            // after the API error is shown.
                                            showApiError(error);
                                            getEstActivity().showSettingsPager(2, TransitionType.Back);
                                        }
                                    });
                                } else {
                                    getEstActivity().showSettingsPager(2, TransitionType.Back);
                                }
                            } else {
                                navigateBack();
                            }
                        }
                    });
                } else {

                    // On success a line-type-1 order continues with a car category check unless
                    // closeAlways is set; every other success leaves the screen.
                    if (order.getLineType() == 1 && closeAlways == 0) {
                        getEstActivity().checkCarCategory();
                    } else {
                        navigateBack();
                    }
                }
            }
        });
    }

    /**
     * Confirms a pre-order from the button bindOrderInfo installs. With connection state -2 and
     * more than one order in the list, the driver first picks a car, and a copy of this fragment
     * is passed along; otherwise the driver is committed directly with 0L.
     */
    void acceptOrder() {
        Driver user = getUser();
        if (user == null) {
            return;
        }

        if (user.driverState.getConnectionState() == -2 && user.orderList.getOrders().size() > 1) {
            getEstActivity().showCarList(2, 0L, order.getServiceId(), copyInstance(), TransitionType.Standard);
        } else {
            getEstActivity().commitDriver(order.getServiceId(), 0L);
        }
    }

    @Override
    public void onResume() {
        // Both pages are rebound on each resume so the screen reflects the order's current data;
        // tariff first, so that bindOrderInfo can hide the disabled overlay afterwards.
        super.onResume();

        bindTarifInfo();
        bindOrderInfo();
    }

    /**
     * Fills the tariff page from the order's cost totals and tariff metrics, then rebuilds one row
     * per additional service. Needs both a user and an order.
     */
    void bindTarifInfo() {
        Driver user = getUser();
        if (user == null) {
            return;
        }

        if (order == null) {
            return;
        }

        DriverCostConfig costConfig = order.getDriverCostTotals();
        Metrics tarif = order.getDriverTariff();

        tarifInfoViews.minimalka.setText(TextUtils2.formatMoneySpan(costConfig.getP()));
        tarifInfoViews.minKm.setText(Values.formatShortDouble(costConfig.getPd()) + " " + getString(R.string.bt_km));
        tarifInfoViews.minTime.setText(Values.formatShortDouble(costConfig.getPt()) + " " + getString(R.string.bt_min));
        tarifInfoViews.km.setText(TextUtils2.formatMoneySpan(costConfig.getCdu()));
        tarifInfoViews.time.setText(TextUtils2.formatMoneySpan(costConfig.getCtu()));
        tarifInfoViews.idleTimeCost.setText(TextUtils2.formatMoneySpan(costConfig.getCdtu()));

        // The order cost is shown as a percentage, followed on a second line by the minimum amount
        // from the same tariff.
        tarifInfoViews.orderCost.setText(Values.formatShortDouble(tarif.getP()) + "%");
        tarifInfoViews.orderCost2.setText(getString(R.string.bt_not_less) + " " + TextUtils2.formatMoneySpan(tarif.getMc()));

        LayoutInflater inflater = LayoutInflater.from(tarifInfoViews.addServicesContainer.getContext());
        // Rows are cleared first because this method runs on every resume and refresh message, and
        // rows would otherwise pile up.
        tarifInfoViews.addServicesContainer.removeAllViews();
        ArrayList<ServiceOption> slist = order.getServicesCopy();

        // With no services the container is hidden, but the disabled-button rule below is still
        // applied before returning.
        if (slist == null || slist.size() == 0) {
            tarifInfoViews.addServicesContainer.setVisibility(View.GONE);
            if (order.getEnoughDriverAddServices() == 0 || user.status != 0) {
                disabledButton.setVisibility(View.VISIBLE);
            }
            return;
        }

        // A service counts as enabled when the driver has picked its code, or when the dictionary
        // marks that code as automatic.
        Set<String> dAddServices = user.addressList.getPickedNames();
        tarifInfoViews.addServicesContainer.setVisibility(slist.size() > 0 ? View.VISIBLE : View.GONE);

        int i = 0;

        for (ServiceOption service : slist) {
            // i is 1-based, so i == slist.size() identifies the last row, whose separator is
            // hidden.
            i++;
            boolean enabled = dAddServices.contains(service.code);
            if (AcronymDictionary.get(service.code).isAuto) {
                enabled = true;
            }

            ViewGroup item = (ViewGroup) inflater.inflate(R.layout.item_fare_add_service, tarifInfoViews.addServicesContainer, false);
            TextView tvName = (TextView) item.findViewById(R.id.tvAddServiceName);
            TextView tvNmbr = (TextView) item.findViewById(R.id.tvNmbr);
            TextView tvDescr = (TextView) item.findViewById(R.id.tvDescr);
            TextView tvCost = (TextView) item.findViewById(R.id.tvCost);
            View flSeparator = item.findViewById(R.id.flSeparator);
            ImageView ivIcon = (ImageView) item.findViewById(R.id.ivIcon);

            tvName.setText(AcronymDictionary.resolveName(service.code).toUpperCase());
            // Icon variant 0 is used for an enabled service and 2 for a disabled one.
            ivIcon.setImageResource(service.iconFor(enabled ? 0 : 2));
            // A quantity of 0 or 1 hides the count; 2 or more shows it as text.
            if (service.quantity < 2) {
                tvNmbr.setVisibility(View.GONE);
            } else {
                tvNmbr.setVisibility(View.VISIBLE);
                tvNmbr.setText("" + service.quantity);
            }

            // Name and count keep the enabled colour or switch to the disabled colour together;
            // tvDescr and tvCost use the same disabled colour further down.
            tvNmbr.setTextColor(enabled ? -1 : -7856624);
            tvName.setTextColor(enabled ? -1 : -7856624);

            // Each of the three rates becomes a part of the description only when positive; for
            // example 12.0 formats with 0 fractional digits and 12.5 with 1.
            double tpk = service.distanceRate, tpm = service.durationRate, tpmo = service.fixedRate;
            String strTpk = null;
            String strTpm = null;
            String strTpmo = null;

            // whole amounts are shown without a fractional digit
            if (tpk > 0) {
                strTpk = TextUtils2.formatAmount(tpk, ((long) (tpk)) == tpk ? 0 : 1);
                strTpk = strTpk.toUpperCase();
            }
            if (tpm > 0) {
                strTpm = TextUtils2.formatAmount(tpm, ((long) (tpm)) == tpm ? 0 : 1);
                strTpm = strTpm.toUpperCase();
            }
            if (tpmo > 0) {
                strTpmo = TextUtils2.formatAmount(tpmo, ((long) (tpmo)) == tpmo ? 0 : 1);
                strTpmo = strTpmo.toUpperCase();
            }

            // Begin and end offsets mark the "+amount" part of each segment so only that part is
            // coloured; -1 means the segment is absent.
            int dsLen = 0;
            int dsBeg1 = -1, dsEnd1 = -1;
            int dsBeg2 = -1, dsEnd2 = -1;
            int dsBeg3 = -1, dsEnd3 = -1;

            String desc = "";
            if (strTpk != null) {
                // Each segment starts at the current description length and ends after the plus
                // sign and the amount; for example amount "5" gives span 0..2, and a following
                // "2.5" starts at 6 (after the 6-character first segment) and ends at 10.
                dsBeg1 = dsLen;
                dsEnd1 = dsLen + 1 + strTpk.length();
                desc += "+" + strTpk + "/КМ ";
            }

            if (strTpm != null) {
                dsBeg2 = desc.length();
                dsEnd2 = desc.length() + 1 + strTpm.length();
                desc += "+" + strTpm + "/МИН ";
            }

            if (strTpmo != null) {
                dsBeg3 = desc.length();
                dsEnd3 = desc.length() + 1 + strTpmo.length();
                desc += "+" + strTpmo + "/МИН ОЖИДАНИЯ";
            }

            if (desc.length() > 0) {
                SpannableString ss = new SpannableString(desc);

                // Enabled services get coloured amounts; disabled ones get the whole description
                // in the disabled colour without spans.
                if (enabled) {
                    if (dsBeg1 >= 0)
                        ss.setSpan(new ForegroundColorSpan(-476620), dsBeg1, dsEnd1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (dsBeg2 >= 0)
                        ss.setSpan(new ForegroundColorSpan(-476620), dsBeg2, dsEnd2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (dsBeg3 >= 0)
                        ss.setSpan(new ForegroundColorSpan(-476620), dsBeg3, dsEnd3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    tvDescr.setTextColor(-7856624);
                }

                tvDescr.setText(ss);
                tvDescr.setVisibility(View.VISIBLE);
            } else {
                tvDescr.setVisibility(View.GONE);
            }

            if (!enabled) {
                int textColor = -7856624;
                tvCost.setTextColor(textColor);
            }
            tvCost.setText(TextUtils2.formatMoneySpan(service.basePrice));
            if (i == slist.size()) {
                flSeparator.setVisibility(View.GONE);
            }
            tarifInfoViews.addServicesContainer.addView(item);
        }



        // Shown when the order reports not enough driver services or the user's status is not 0;
        // this method never hides the overlay, only bindOrderInfo does.
        if (order.getEnoughDriverAddServices() == 0 || user.status != 0) {
            disabledButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the order page and decides what the right and cancel buttons do. Needs both a user and
     * an order.
     */
    void bindOrderInfo() {
        Driver user = getUser();
        if (user == null) {
            return;
        }

        if (order == null) {
            return;
        }

        PdaAddress address = order.getPickupAddress();
        // A missing pickup address clears both lines rather than leaving text from an earlier
        // bind.
        if(address != null) {
            orderInfoViews.addressFrom.setText(Values.nullToEmpty(address.getTitle()));
            orderInfoViews.addressFromEx.setText(Values.nullToEmpty(address.getText()));
        }  else {
            orderInfoViews.addressFrom.setText("");
            orderInfoViews.addressFromEx.setText("");
        }

        // The extra info line takes no space when empty.
        String dop = order.getInfo();
        if (dop != null && dop.length() != 0) {
            orderInfoViews.addressFromEx2.setVisibility(View.VISIBLE);
            orderInfoViews.addressFromEx2.setText(Values.nullToEmpty(dop));
        } else {
            orderInfoViews.addressFromEx2.setVisibility(View.GONE);
            orderInfoViews.addressFromEx2.setText("");
        }

        String adrTo = "";
        PdaAddress[] destinations = order.getDestinations();

        // Destinations are joined with ", " skipping null entries, and a destination's text is
        // appended in parentheses only when longer than one character; titles "A" and "B" with
        // texts "Gate 2" and "x" give "A (Gate 2), B (x)" only if "x" were longer, so here "A
        // (Gate 2), B".
        if(destinations != null) {
            boolean needSeparator = false;
            for(PdaAddress destination : destinations) {
                if(destination == null) {
                    continue;
                }
                if(needSeparator) {
                    adrTo += ", ";
                }
                String title = destination.getTitle();
                if(title != null)
                    adrTo += title;
                title = destination.getText();
                if(title != null && title.length() > 1)
                    adrTo += " (" + title + ")";

                needSeparator = true;
            }
        }
        orderInfoViews.addressTo.setText(adrTo);
        // INVISIBLE rather than GONE keeps the separator's space when there are no destinations.
        orderInfoViews.separator.setVisibility(adrTo.length() > 0 ? View.VISIBLE : View.INVISIBLE);

        // Line type 3 hides the right button unless the confirmation conditions below hold, and
        // may also offer cancelling.
        if (order.getLineType() == 3) {
            rightButton.setVisibility(View.INVISIBLE);

            if (Values.unboxInt(order.getStatusCode()) == 6) {
                // Trip time left is compared in milliseconds.
                long tripLeft = order.getTripTimeLeft(user);
                // confirmation opens 35 minutes before the trip
                if (tripLeft <= 2100000L) {
                    rightButton.setVisibility(View.VISIBLE);
                    rightText.setText(getEstActivity().getString(R.string.confirm));
                    // Replaces the take listener from onCreateView, so the button now confirms via
                    // acceptOrder, and hides the disabled overlay that bindTarifInfo may have
                    // shown.
                    rightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            acceptOrder();
                        }
                    });
                    disabledButton.setVisibility(View.GONE);
                }
            }

            // The cancel button appears only when the driver's status allows being unset;
            // showCancelOrderDialog checks the same condition again.
            if (getUser().driverState.getStatus() != null && getUser().driverState.getStatus().isDriverUnsetAllowed()) {
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showCancelOrderDialog();
                    }
                });
            }
        }

        long firstZone = user.driverState.getStartTime();
        ReferenceAreaRequest firstZoneObject = user.tariffCache.findGroup(firstZone);
        // With no current order in the queue, a line-type-1 order, and a start zone that is
        // missing or not of type 1, the right button becomes a parking button.
        if (user.orderQueue.current == null && order.getLineType() == 1
                && (firstZoneObject == null || firstZoneObject.getType() != 1)) {
            rightIcon.setImageResource(R.drawable.parking);
            rightText.setText(getString(R.string.vo_park));

            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onParkingClick();
                }
            });
        }

        DriverCostConfig costConfig = order.getDriverCostTotals();
        orderInfoViews.iconText.setText(costConfig.getName());

        // The pre-order block is shown only for tariff price type 1 and more than 600 seconds
        // left.
        Integer tariffPriceType = order.getTariffPrice();
        if (tariffPriceType != null && tariffPriceType == 1) {
            long secondsLeft = order.getTripTimeLeft(user) / 1000;
            if (secondsLeft > 600) {
                Time srvTime = new Time();
                srvTime.set(order.getTripTime(user));
                String th = srvTime.format("%H");
                String tm = srvTime.format("%M");
                String ts = srvTime.format("%S");
                int hour = Integer.parseInt(th);
                int min = Integer.parseInt(tm);
                int sec = Integer.parseInt(ts);
                // past 45 seconds the time is rounded up to the next minute
                min += sec > 45 ? 1 : 0;
                // Rolling over keeps the clock in range: 23:59:50 has more than 45 seconds, so
                // minutes become 60, then hour 24 with minute 0, and finally 00:00.
                hour += min == 60 ? 1 : 0;
                min = min == 60 ? 0 : min;
                min %= 60;
                hour = hour == 24 ? 0 : hour;

                // Hours and minutes are split into digits so each is shown with a leading zero,
                // for example 7:05 as "07" and "05".
                int hour10 = hour / 10;
                int hour01 = hour % 10;
                int min10 = min / 10;
                int min01 = min % 10;

                orderInfoViews.timeToH.setText("" + hour10 + hour01);
                orderInfoViews.timeToM.setText("" + min10 + min01);

                long minutes = secondsLeft / 60;
                String minutesStr;
                // Above 60 minutes the count switches to whole hours with the hour label shown;
                // 7500 seconds is 125 minutes, shown as 2.
                if (minutes > 60) {
                    long minutesHour = minutes / 60;
                    minutesStr = Long.toString(minutesHour);
                    orderInfoViews.timeH.setVisibility(View.VISIBLE);
                } else {
                    minutesStr = Long.toString(minutes);
                    orderInfoViews.timeH.setVisibility(View.GONE);
                }
                orderInfoViews.timeTo.setText(minutesStr);

                orderInfoViews.preOrder.setVisibility(View.VISIBLE);
            } else {
                orderInfoViews.preOrder.setVisibility(View.GONE);
            }

        } else {
            orderInfoViews.preOrder.setVisibility(View.GONE);
        }


        // Flag bit 32 controls both the flat sign and its rotated label.
        if (order.hasFlag(32L)) {
            orderInfoViews.signZagorod.setVisibility(View.VISIBLE);
        } else {
            orderInfoViews.signZagorod.setVisibility(View.GONE);
        }

        if (order.hasIncludeLimit()) {
            orderInfoViews.signBeznal.setVisibility(View.VISIBLE);
        } else {
            orderInfoViews.signBeznal.setVisibility(View.GONE);
        }

        orderInfoViews.rotSignZagorod.setVisibility(order.hasFlag(32L) ? View.VISIBLE : View.GONE);
        orderInfoViews.rotSignBeznal.setVisibility(order.hasIncludeLimit() ? View.VISIBLE : View.GONE);

        // Source id 5 gets its own ribbon image with no rotated label; other orders show the trade
        // ribbon and label only when hasTrade is true.
        if (order.getOsId() == 5) {
            orderInfoViews.signTrade.setVisibility(View.VISIBLE);
            orderInfoViews.signTrade.setImageResource(R.drawable.lenta_yandex2);
            orderInfoViews.rotSignTrade.setVisibility(View.GONE);
        } else {
            if (order.hasTrade()) {
                orderInfoViews.signTrade.setVisibility(View.VISIBLE);
                orderInfoViews.signTrade.setImageResource(R.drawable.lenta_trade2_empty);
                orderInfoViews.rotSignTrade.setVisibility(View.VISIBLE);
            } else {
                orderInfoViews.signTrade.setVisibility(View.GONE);
                orderInfoViews.rotSignTrade.setVisibility(View.GONE);
            }
        }


        // A null rating counts as 0; rating 1 shows only star3, 2 shows star2 and star3, and 3 or
        // more shows all three.
        int starFlag = 0;
        if (order.getStarRating() != null) {
            starFlag = order.getStarRating();
        }

        orderInfoViews.star1.setVisibility(starFlag > 2 ? View.VISIBLE : View.GONE);
        orderInfoViews.star2.setVisibility(starFlag > 1 ? View.VISIBLE : View.GONE);
        orderInfoViews.star3.setVisibility(starFlag > 0 ? View.VISIBLE : View.GONE);

        Integer distanceToDriver = order.getDistanceToDriver();
        // When hasIncludeLimit is true the money sum is ignored, so only the distance can make the
        // extra block visible.
        Float totalMoneySum = order.hasIncludeLimit() ? null : order.getMoneySum();
        if ((distanceToDriver == null || distanceToDriver == 0) && (totalMoneySum == null || totalMoneySum == 0)) {
            orderInfoViews.dopInfo.setVisibility(View.GONE);
        } else {
            orderInfoViews.dopInfo.setVisibility(View.VISIBLE);
            if (distanceToDriver == null || distanceToDriver == 0) {
                orderInfoViews.dopDist.setVisibility(View.GONE);
                orderInfoViews.dopDistKm.setVisibility(View.GONE);
                orderInfoViews.dopDistIcon.setVisibility(View.GONE);
            } else {
                orderInfoViews.dopDist.setVisibility(View.VISIBLE);
                orderInfoViews.dopDistKm.setVisibility(View.VISIBLE);
                orderInfoViews.dopDistIcon.setVisibility(View.VISIBLE);
                // Integer division runs first, then the float division leaves one decimal: 12345
                // becomes 123, then 12.3.
                float tenKm = distanceToDriver / 100;
                float distKm = tenKm / 10f;
                orderInfoViews.dopDist.setText(Float.toString(distKm));
            }

            if (totalMoneySum == null || totalMoneySum == 0) {
                orderInfoViews.dopSumm.setVisibility(View.GONE);
                orderInfoViews.dopSummRLeft.setVisibility(View.GONE);
                orderInfoViews.dopSummRRight.setVisibility(View.GONE);
            } else {
                orderInfoViews.dopSumm.setVisibility(View.VISIBLE);
                orderInfoViews.dopSumm.setText(Values.formatFloat(totalMoneySum));
                Currency currency = user.getCurrency();
                orderInfoViews.dopSummRLeft.setText(currency.getSymbol());
                orderInfoViews.dopSummRRight.setText(currency.getSymbol());
                // Only one symbol view shows, chosen by symbolAfterAmount: 0 puts it before the
                // amount, 1 after, and any other value hides both.
                orderInfoViews.dopSummRLeft.setVisibility(currency.symbolAfterAmount == 0 ? View.VISIBLE : View.GONE);
                orderInfoViews.dopSummRRight.setVisibility(currency.symbolAfterAmount == 1 ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Asks for confirmation, then sends a request to unset the driver from this order's service
     * id. Returns quietly when unsetting is not allowed.
     */
    void showCancelOrderDialog() {
        if (getUser().driverState.getStatus() == null || !getUser().driverState.getStatus().isDriverUnsetAllowed()) {
            return;
        }

        DialogManager.show(
                -7,
                "Внимание",
                "Снять вас с заказа? Вы можете быть оштрафованы.",
                "Нет", null,
                "Да",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getUser() == null) {
                            return;
                        }

                        // With no order there is no service id to send, so the screen is left
                        // instead.
                        if (order == null) {
                            navigateBack();
                            return;
                        }

                        UnsetDriverRequest commandBody = new UnsetDriverRequest(order.getServiceId());

                        showProgress();
                        sendRequest(commandBody, new ResponseCallback() {
                            @Override
                            public void onFailure() {
                                hideProgress();
                                getEstActivity().showConnectionError();
                            }

                            @Override
                            public void onResponse(final CommandResult result) {
                                hideProgress();

                                // A refusal goes to the base class's handleResponse; a successful
                                // reply changes nothing on this screen here.
                                if (result.getOk() == 0) {
                                    handleResponse(result);
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void onBeforeLoad() {
        // On the first page this leaves the screen; on the second it flips back to the first.
        if (flipper.getSelection() == 0) {
            this.navigateBack();
        } else {
            flipper.scrollByPages(-1);
        }
    }

    @Override
    public void onAfterLoad() {
        // Guarded because this can run before onCreateView has created the flipper.
        if (flipper != null) {
            flipper.scrollByPages(1);
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        // Message 19 refreshes the order from the user's queues by service id and writes it back
        // into the arguments, so a recreated fragment reads the newer order; both pages are then
        // rebound.
        if (msg.what == 19) {
            OrderRequest existingOrder = getUser().orderQueue.findOrderAnyList(order.getServiceId());
            if (existingOrder != null) {
                order = existingOrder;
                getArguments().putSerializable("order", order);
                bindTarifInfo();
                bindOrderInfo();
            }
        }

        // Message 7 closes the screen.
        if (msg.what == 7) {
            navigateBack();
        }
    }

    @Override
    public int getContentMode() {
        return 3;
    }

    /**
     * Holds the order page's child views, looked up once in onCreateView and written by
     * bindOrderInfo.
     */
    static class OrderInfoViews {
        HeaderTextView addressFrom;
        TextView addressFromEx;
        TextView addressFromEx2;
        ImageView signZagorod;
        RotatedTextView rotSignZagorod;
        ImageView signTrade;
        RotatedTextView rotSignTrade;
        ImageView signBeznal;
        RotatedTextView rotSignBeznal;
        TextView addressTo;
        TextView iconText;
        FrameLayout preOrder;
        TextView timeTo;
        ImageView star1;
        ImageView star2;
        ImageView star3;
        TextView timeH;
        TextView timeToH;
        TextView timeToM;
        ImageView separator;
        LinearLayout dopInfo;
        ImageView dopDistIcon;
        HeaderTextView dopDist;
        HeaderTextView dopDistKm;
        HeaderTextView dopSumm;
        HeaderTextView dopSummRLeft;
        HeaderTextView dopSummRRight;
    }

    /**
     * Holds the tariff page's child views, looked up once in onCreateView and written by
     * bindTarifInfo.
     */
    static class TarifInfoViews {
        TextView minimalka;
        TextView minKm;
        TextView minTime;
        TextView km;
        TextView time;
        HeaderTextView tarif;
        TextView orderCost;
        TextView orderCost2;
        TextView idleTimeCost;
        LinearLayout addServicesContainer;
    }


}
