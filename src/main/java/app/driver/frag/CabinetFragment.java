/*
 * Driver cabinet screen. onCreateView inflates the layout, binds the view fields and wires each
 * tile to a handler that opens another screen on the hosting activity. refreshState repaints every
 * tile from the current Driver: the connection state, order queue, tariff cache, credentials and
 * session. It runs from onResume and from a fixed set of incoming message codes. Before painting
 * it may ask for a state resend or a location resend. Click handlers read the same Driver state
 * again at click time, so what they open matches what was painted. onCreateView must run before
 * refreshState or applyActionBarPadding, because both write to view fields it assigns.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;
import est.auth.callbacks.CountryListCallback;
import est.auth.callbacks.CountryPairCallback;
import est.auth.callbacks.OrganizationsUpdateCallback;
import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.json.DeviceServerRequest;
import est.driver.json.OrderRequest;
import est.driver.json.ReferenceAreaRequest;
import est.driver.plus.R;
import est.driver.user.Driver;

import java.util.ArrayList;

/**
 * Holds no model of its own: every repaint and click reads getUser() and ESTApp.instance, so the
 * screen always reflects shared app state rather than a snapshot.
 */
public class CabinetFragment extends BaseFragment {
    /**
     * Static, so one flag is shared by every instance in the process: after the avatar pointer has
     * been shown once from onResume, later instances and resumes skip it until the process
     * restarts.
     */
    private static boolean hintShown = false;
    FrameLayout enterButton;
    FrameLayout infoButton;
    FrameLayout exitButton;
    TextView orgText;
    /**
     * Recolored together with the rating and shift icons by updateRatingButtons, white when the
     * session is ready and gray otherwise.
     */
    TextView ratingLabel, shiftsLabel;
    ImageView orgIcon;
    /**
     * Views of this fragment instance, set by each onCreateView. They point at the layout this
     * instance inflated last.
     */
    ImageView statusIcon;
    ImageView numItemIcon;
    TextView numItemText;
    ImageView currentOrderIcon;
    TextView currentOrderLabel;
    TextView currentOrderCount;
    ImageView preorderIcon;
    TextView preorderLabel;
    TextView preorderCount;
    ImageView myOrdersIcon;
    TextView myOrdersLabel;
    TextView myOrdersCount;
    ImageView ratingIcon;
    ImageView shiftsIcon;
    TextView parkingText;
    ImageView specialFuncIcon;

    FrameLayout sideMenuButton;
    /**
     * Like the status views above, it refers to the layout this instance inflated last.
     */
    FrameLayout driverStatusButton;
    FrameLayout currentOrdersButton;
    FrameLayout preorderButton;
    FrameLayout myOrdersButton;
    FrameLayout specialFuncButton;

    @Override
    public BaseFragment newInstance() {
        // Returns a bare instance with no views bound; its fields stay null until onCreateView
        // runs on it.
        return new CabinetFragment();
    }

    @Override
    public View onCreateView(LayoutInflater lInflater, ViewGroup container,Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself; attaching here as well would add it twice.
        View v = lInflater.inflate(R.layout.f_cabinet, container, false);

        enterButton = (FrameLayout) v.findViewById(R.id.cabinet_enter);
        infoButton = (FrameLayout) v.findViewById(R.id.cabinet_info);
        exitButton = (FrameLayout) v.findViewById(R.id.cabinet_exit);
        ratingLabel = (TextView) v.findViewById(R.id.cabinet_TextView07);
        shiftsLabel = (TextView) v.findViewById(R.id.cabinet_TextView08);

        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new auth flow routes by organization list and auth status. When the old
                // system is still enabled, only the server entry screen is opened.
                if (ESTApp.instance.isOldAuthSystemDisabled()) {
                    ArrayList<Organization> organizations = ESTApp.instance.authClient.getOrganizations();
                    // Exactly one organization that is active skips straight to card fetching.
                    // Zero organizations, several, or a single inactive one fall through to the
                    // auth-status switch.
                    if (organizations.size() == 1 && organizations.get(0).isActive()) {
                        getEstActivity().showCreditCardsFetch(TransitionType.Next, true, false);
                    } else {
                        int currentState = ESTApp.instance.authClient.getAuthStatus();
                        // Status 3 opens phone entry with no preselected country, status 4 looks
                        // up the phone for this device and then opens confirmation, and 5 to 7
                        // share the organization or country branch. Any other value, including 0,
                        // opens the start screen.
                        switch (currentState) {
                            case 3:
                                getEstActivity().showPhoneAdd((Country) null, TransitionType.Standard);
                                break;
                            case 4:
                                // The lookup is asynchronous: getEstActivity() is called inside
                                // onLoaded when the result arrives, not at click time.
                                ESTApp.instance.authClient.getPhoneByDeviceId(new CountryPairCallback() {
                                    @Override
                                    public void onLoaded(Country country, String phone) {
                                        getEstActivity().showPhoneConfirm(country, phone, TransitionType.Next);
                                    }

                                    @Override
                                    public void onStart() {
                                        showErrorMessage("Ошибка определения номера для подтверждения");
                                    }
                                });
                                break;
                            case 5:
                            case 6:
                            case 7:
                            if (ESTApp.instance.authClient.getCity() != null) {
                                // onLoaded and onUpdated both go through handleOrganizations, so a
                                // first list and a refreshed list are routed by the same rule.
                                ESTApp.instance.authClient.loadOrganizations(new OrganizationsUpdateCallback() {
                                    @Override
                                    public void onLoaded(ArrayList<Organization> organizations) {
                                        handleOrganizations(organizations);
                                    }

                                    @Override
                                    public void onUpdated(ArrayList<Organization> organizations) {
                                        handleOrganizations(organizations);
                                    }

                                    @Override
                                    public void onStart() {
                                        showErrorMessage("Текущий город не поддерживается");
                                    }

                                    @Override
                                    public void onError(APIError error) {
                                        showApiErrorWithText("Не удалось получить список организаций", error);
                                    }

                                    private void handleOrganizations(ArrayList<Organization> organizations) {
                                        // A null or empty list leads to reference-code entry
                                        // instead of the organization list. For example, an empty
                                        // list with size 0 opens showEnterRefCode, and a list of 2
                                        // opens openOrganizationList.
                                        if (organizations != null && organizations.size() > 0) {
                                            getEstActivity().openOrganizationList(organizations, false, false, TransitionType.Next);
                                        } else {
                                            getEstActivity().showEnterRefCode(false, TransitionType.Next);
                                        }
                                    }
                                });
                            } else {
                                if (ESTApp.instance.authClient.getCity() != null) {
                                    getEstActivity().showCreditCardsFetch(TransitionType.NoAnimation, true, false);
                                } else {
                                    // With no city known, the country list is loaded and the
                                    // country selection flow is opened with it, passing 1 for both
                                    // numeric flow arguments.
                                    ESTApp.instance.authClient.loadCountries(new CountryListCallback() {
                                        @Override
                                        public void onLoaded(ArrayList<Country> countries) {
                                            getEstActivity().showCountrySelectFlow(countries, 1, 1, TransitionType.Standard);
                                        }

                                        @Override
                                        public void onStart() {
                                            showErrorMessage("Не удается полученить списка стран");
                                        }
                                    });
                                }
                            }
                            break;
                            default:
                                getEstActivity().showStart(TransitionType.Next);
                                break;
                        }
                    }
                } else {
                    getEstActivity().showEnterServer(TransitionType.Standard);
                }
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // updateRatingButtons already makes this tile unclickable when the session is
                // down, but the connection can drop between repaints, so the handler checks again
                // at click time.
                if (isSessionReady()) {
                    getEstActivity().showExit(TransitionType.Standard);
                }
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSessionReady()) {
                    getEstActivity().showRateList(TransitionType.Standard);
                }
            }
        });

        // The handler reads the Driver when the tile is clicked, not when the layout is built, so
        // it acts on the state at click time.
        v.findViewById(R.id.cabinet_driver_status).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onDriverStatusClick();
            }
        });

        v.findViewById(R.id.cabinet_navigator).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The map screen is opened without animation and is given copyInstance() of this
                // fragment rather than this instance.
                getEstActivity().showMapFragment(copyInstance(), TransitionType.NoAnimation);
            }
        });

        // Same view that got the click listener above. The field lets updateParkingStatus turn
        // clickability on and off per state.
        driverStatusButton = (FrameLayout) v.findViewById(R.id.cabinet_driver_status);
        numItemIcon = (ImageView) v.findViewById(R.id.cabinet_ivnumitem);
        numItemText = (TextView) v.findViewById(R.id.cabinet_tvnumitem);
        parkingText = (TextView) v.findViewById(R.id.cabinet_tvparking);
        statusIcon = (ImageView) v.findViewById(R.id.cabinet_imgstatus);

        currentOrdersButton = (FrameLayout) v.findViewById(R.id.cabinet_current_orders);
        preorderButton = (FrameLayout) v.findViewById(R.id.cabinet_preorder);
        myOrdersButton = (FrameLayout) v.findViewById(R.id.cabinet_my_orders);
        // The three order tiles delegate to public methods, which can also be called directly and
        // which re-read the order queue themselves.
        currentOrdersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCurrentOrdersClick();
            }
        });
        preorderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPreorderClick();
            }
        });
        myOrdersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMyOrdersClick();
            }
        });
        orgIcon = (ImageView) v.findViewById(R.id.cabinet_ImageView05);
        currentOrderIcon = (ImageView) v.findViewById(R.id.cabinet_piccurrentorder);
        currentOrderLabel = (TextView) v.findViewById(R.id.cabinet_txtcurrord);
        currentOrderCount = (TextView) v.findViewById(R.id.cabinet_txtcurnum);
        preorderIcon = (ImageView) v.findViewById(R.id.cabinet_ivPreOrders);
        preorderLabel = (TextView) v.findViewById(R.id.cabinet_tvPreOrders);
        preorderCount = (TextView) v.findViewById(R.id.cabinet_tvPreOrdNum);
        myOrdersIcon = (ImageView) v.findViewById(R.id.cabinet_ivMyOrders);
        myOrdersLabel = (TextView) v.findViewById(R.id.cabinet_tvMyOrders);
        myOrdersCount = (TextView) v.findViewById(R.id.cabinet_tvMyOrdNum);
        ratingIcon = (ImageView) v.findViewById(R.id.cabinet_ImageView06);
        shiftsIcon = (ImageView) v.findViewById(R.id.cabinet_ImageView07);
        orgText = (TextView) v.findViewById(R.id.cabinet_tvorg);
        specialFuncIcon = (ImageView) v.findViewById(R.id.cabinet_ivSpecFunc);
        specialFuncButton = (FrameLayout) v.findViewById(R.id.cabinet_special_func);
        specialFuncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSpecialFunc();
            }
        });
        // applyActionBarPadding pads this button, so it can only run after this assignment.
        sideMenuButton = (FrameLayout) v.findViewById(R.id.sideMenuActionBarButton);
        sideMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSideMenu();
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshState();
        int sessionState = ESTApp.instance.authClient.getAuthStatus();
        // Only auth status 0 shows the hint. The flag is set before the call, so later resumes
        // skip it even if the navigator call does not show anything.
        if ((sessionState == 0) && (!hintShown)) {
            hintShown = true;
            ESTApp.instance.navigator.showAvatarPointerIfNoBalance();
        }
    }

    /**
     * A missing Driver leaves every view as last painted. Otherwise the optional resend runs
     * first, and then each update method writes its own group of views: status tile, order tiles,
     * organization, rating buttons. The navigator is refreshed last.
     */
    void refreshState() {

        Driver dr = getUser();
        if (dr == null) {
            return;
        }


        if (dr.driverState.getConnectionState() == 0) {
            // known area: refresh the location, otherwise send the state again
            long areaId = dr.driverState.getStartTime();
            ReferenceAreaRequest area = dr.tariffCache.findGroup(areaId);

            // An id of 0 is treated the same as an id the tariff cache does not know: both lead to
            // submitOrder instead of a location resend.
            if (areaId == 0 || area == null) {
                submitOrder();
            } else {
                if (ESTApp.instance != null && ESTApp.instance.locationTracker != null) {
                    ESTApp.instance.locationTracker.resendLast();
                }
            }
        }
        // The update methods write separate sets of views, so none of them overwrites another's
        // output.
        updateParkingStatus(dr);
        updateOrders(dr);
        updateOrganization(dr);
        updateSpecialFunc(dr);
        updateRatingButtons(dr);
        ESTApp.instance.navigator.refreshState();
    }

    void updateSpecialFunc(Driver driver) {
    }

    /**
     * Clickability is set to true first so that each branch only has to turn it off. The -101,
     * -100-with-trip and busy-order branches do. The badge views are hidden in every branch except
     * the parking area of type 1 with a non-zero count.
     */
    void updateParkingStatus(Driver dr) {
        int parkState = dr.driverState.getConnectionState();
        driverStatusButton.setClickable(true);
        // -101 shows the wait text and sand clock and disables the tile. onDriverStatusClick also
        // returns early for this state.
        if (parkState == -101) {
            numItemIcon.setVisibility(View.GONE);
            numItemText.setVisibility(View.GONE);
            statusIcon.setBackgroundResource(R.drawable.status_sandclock);
            parkingText.setText(R.string.cabinet_waitdata);
            driverStatusButton.setClickable(false);
        } else if (parkState == -100) {
            numItemIcon.setVisibility(View.GONE);
            numItemText.setVisibility(View.GONE);
            // -100 with an active trip shows the disabled parking icon and blocks the tile.
            // Without a trip, the tile shows settings when there is no active tariff and the
            // taxometer otherwise, matching where onDriverStatusClick will go.
            boolean gpsEnabled = getGpsManager().hasTrip();
            if (!gpsEnabled) {
                if (dr.tariffs.getActiveTariff() == null) {
                    statusIcon.setBackgroundResource(R.drawable.tax_settings);
                    parkingText.setText(R.string.cabinet_config);
                } else {
                    statusIcon.setBackgroundResource(R.drawable.status_tax);
                    parkingText.setText(R.string.cabinet_taxometr);
                }
            } else {
                parkingText.setText(R.string.cabinet_selparking);
                statusIcon.setBackgroundResource(R.drawable.status_parking_dis);
                driverStatusButton.setClickable(false);
            }
        } else if (parkState == -2) {
            numItemIcon.setVisibility(View.GONE);
            numItemText.setVisibility(View.GONE);
            statusIcon.setBackgroundResource(R.drawable.status_select);
            parkingText.setText(R.string.cabinet_outofshift);
        } else if (parkState == 4) {
            numItemIcon.setVisibility(View.GONE);
            numItemText.setVisibility(View.GONE);

            // Same area lookup as refreshState. An id of 0 or one missing from the cache shows the
            // select-region prompt in red. A found area shows its name, red for any type other
            // than 1 and the normal parking icon for type 1.
            long areaId = dr.driverState.getStartTime();
            ReferenceAreaRequest area = dr.tariffCache.findGroup(areaId);
            if (areaId == 0 || area == null) {
                parkingText.setText(R.string.cabinet_selregion);
                statusIcon.setBackgroundResource(R.drawable.status_parking_red);
            } else {
                if (area.getType() != 1) {
                    parkingText.setText(area.getName());
                    statusIcon.setBackgroundResource(R.drawable.status_parking_red);
                    numItemIcon.setVisibility(View.GONE);
                    numItemText.setVisibility(View.GONE);
                } else {
                    parkingText.setText(area.getName());
                    statusIcon.setBackgroundResource(R.drawable.status_parking);
                }
            }

        } else if (parkState == 2) {
            numItemIcon.setVisibility(View.GONE);
            numItemText.setVisibility(View.GONE);
            statusIcon.setBackgroundResource(R.drawable.status_dinner);
            parkingText.setText(R.string.cabinet_godiner);
        } else if (parkState == 3) {
            numItemIcon.setVisibility(View.GONE);
            numItemText.setVisibility(View.GONE);
            statusIcon.setBackgroundResource(R.drawable.status_repair);
            parkingText.setText(R.string.cabinet_gorepair);
        } else {
            // Remaining states paint the area only when there is no current order or its status
            // code is 8. An order whose status code is null does not match 8, so it takes the
            // final else and disables the tile with the select-region text.
            OrderRequest order = dr.orderQueue.current;
            if (order == null || (order.getStatusCode() != null && order.getStatusCode() == 8)) {
                boolean hasState = true;
                long areaId = dr.driverState.getStartTime();
                ReferenceAreaRequest area = dr.tariffCache.findGroup(areaId);
                if (areaId == 0 || area == null) {
                    hasState = false;
                }
                if (!hasState) {
                    parkingText.setText(R.string.cabinet_selregion);
                    statusIcon.setBackgroundResource(R.drawable.status_parking_red);
                    numItemIcon.setVisibility(View.GONE);
                    numItemText.setVisibility(View.GONE);
                } else {
                    if (area.getType() != 1) {
                        parkingText.setText(area.getName());
                        statusIcon.setBackgroundResource(R.drawable.status_parking_red);
                        numItemIcon.setVisibility(View.GONE);
                        numItemText.setVisibility(View.GONE);
                    } else {
                        statusIcon.setBackgroundResource(R.drawable.status_parking);
                        parkingText.setText(area.getName());
                        // The badge count is read from getEndTime. 0 hides the badge, and for
                        // example 3 shows the text "3" with its icon.
                        int ordCount = dr.driverState.getEndTime();
                        if (ordCount == 0) {
                            numItemIcon.setVisibility(View.GONE);
                            numItemText.setVisibility(View.GONE);
                        } else {
                            numItemText.setText(Integer.toString(ordCount));
                            numItemIcon.setVisibility(View.VISIBLE);
                            numItemText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                statusIcon.setBackgroundResource(R.drawable.status_parking_dis);
                driverStatusButton.setClickable(false);
                parkingText.setText(R.string.cabinet_selregion);
            }
        }

    }

    void updateOrders(Driver dr) {
        int parkState = dr.driverState.getConnectionState();
        // -100 grays out and disables all three order tiles with zero counts. An active trip then
        // re-enables only the current-orders tile as the taxometer with an empty count.
        if (parkState == -100) {
            currentOrdersButton.setClickable(false);
            preorderButton.setClickable(false);
            myOrdersButton.setClickable(false);
            currentOrderLabel.setText(R.string.cabinet_curorder);
            currentOrderLabel.setTextColor(Color.GRAY);
            preorderLabel.setTextColor(Color.GRAY);
            myOrdersLabel.setTextColor(Color.GRAY);
            currentOrderIcon.setBackgroundResource(R.drawable.order1off);
            preorderIcon.setBackgroundResource(R.drawable.order2off);
            myOrdersIcon.setBackgroundResource(R.drawable.order3off);
            currentOrderCount.setText("0");
            preorderCount.setText("0");
            myOrdersCount.setText("0");
            if (getGpsManager().hasTrip()) {
                currentOrderLabel.setText(R.string.cabinet_taxometr);
                currentOrderIcon.setBackgroundResource(R.drawable.order1taxo);
                currentOrderLabel.setTextColor(Color.WHITE);
                currentOrderCount.setText("");
                currentOrdersButton.setClickable(true);
            }

            // The early return skips the preorder and my-orders updates below, so in this state
            // they keep the gray, off look set above.
            return;
        }
        OrderRequest order = dr.orderQueue.current;
        if (order != null) {
            // With a current order and state 4, the label is the taxometer whatever the order's
            // status. Otherwise a null status code becomes 0 and falls to the default working
            // label. Codes 3 and 7 show waiting for the client, and 2 and 4 show moving to the
            // client.
            if (parkState == 4) {
                currentOrderLabel.setText(R.string.cabinet_taxometr);
                currentOrderIcon.setBackgroundResource(R.drawable.order1taxo);
            } else {
                int statusCode = 0;
                if (order.getStatusCode() != null) {
                    statusCode = order.getStatusCode();
                }
                switch (statusCode) {
                    case 3:
                    case 7:
                        currentOrderIcon.setBackgroundResource(R.drawable.order1arriv);
                        currentOrderLabel.setText(R.string.cabinet_waitforclient);
                        break;
                    case 2:
                    case 4:
                        currentOrderIcon.setBackgroundResource(R.drawable.order1way);
                        currentOrderLabel.setText(R.string.cabinet_movetoclient);
                        break;
                    default:
                        currentOrderIcon.setBackgroundResource(R.drawable.order1taxo);
                        currentOrderLabel.setText(R.string.cabinet_working);
                        break;
                }
            }

            currentOrderLabel.setTextColor(Color.WHITE);
            currentOrderCount.setText("");
            currentOrdersButton.setClickable(true);
        } else {
            // With no current order, the tile shows queue size over a shift count read from
            // getTariffCode. Driver status 2 forces the shift count to 0, and it is then raised to
            // at least the queue size. Example: 3 queued with code 2 gives "3/3", and 1 queued
            // with code 5 gives "1/5".
            if (dr.orderQueue.getOrders(1).size() > 0) {
                currentOrderIcon.setBackgroundResource(R.drawable.order1on);
                currentOrderLabel.setTextColor(Color.WHITE);
                currentOrderLabel.setText(R.string.cabinet_curorder);
                int halfeOrdCount = dr.orderQueue.getOrders(1).size();
                int shiftOrdCount = dr.driverState.getTariffCode();
                if (dr.status == 2) {
                    shiftOrdCount = 0;
                }
                if (shiftOrdCount < halfeOrdCount) {
                    shiftOrdCount = halfeOrdCount;
                }
                currentOrderCount.setText(halfeOrdCount + "/" + shiftOrdCount);
                currentOrdersButton.setClickable(true);
            } else {
                // An empty queue still leaves the tile clickable, with a gray label and "0/N".
                // Under driver status 2 this reads "0/0".
                currentOrderIcon.setBackgroundResource(R.drawable.order1on);
                currentOrderLabel.setTextColor(Color.GRAY);
                currentOrderLabel.setText(R.string.cabinet_curorder);
                int shiftOrdCount = dr.driverState.getTariffCode();
                if (dr.status == 2) {
                    shiftOrdCount = 0;
                }
                currentOrderCount.setText("0/" + shiftOrdCount);
                currentOrdersButton.setClickable(true);
            }
        }
        // The preorder tile stays clickable with the on icon even at zero. Only the count and the
        // label color show whether any preorders exist.
        if (dr.orderQueue.getOrders(2).size() != 0) {
            preorderIcon.setBackgroundResource(R.drawable.order2on);
            preorderButton.setClickable(true);
            preorderCount.setText(Integer.toString(dr.orderQueue.getOrders(2).size()));
            preorderLabel.setTextColor(Color.WHITE);
        } else {
            preorderIcon.setBackgroundResource(R.drawable.order2on);
            preorderButton.setClickable(true);
            preorderCount.setText("0");
            preorderLabel.setTextColor(Color.GRAY);
        }
        // The my-orders tile at zero switches to the off icon and is disabled. onMyOrdersClick
        // keeps the same rule with its own empty check.
        if (dr.orderQueue.getOrders(3).size() != 0) {
            myOrdersIcon.setBackgroundResource(R.drawable.order3on);
            myOrdersButton.setClickable(true);
            myOrdersCount.setText(Integer.toString(dr.orderQueue.getOrders(3).size()));
            myOrdersLabel.setTextColor(Color.WHITE);
        } else {
            myOrdersIcon.setBackgroundResource(R.drawable.order3off);
            myOrdersButton.setClickable(false);
            myOrdersCount.setText("0");
            myOrdersLabel.setTextColor(Color.GRAY);
        }


    }

    /**
     * The icon is always reset to the login image. While connected, the name comes from the active
     * profile first, then from the driver's organization; a null organization name leaves the
     * previous text, and neither source gives an empty string. While disconnected, the fixed
     * cabinet_org string is shown.
     */
    void updateOrganization(Driver dr) {
        orgIcon.setBackgroundResource(R.drawable.login);
        try {
            if (getApiClient().isConnected()) {
                DeviceServerRequest device = dr.credentials.getActiveProfile();
                if (device != null) {
                    String organizationName = device.getName();
                    orgText.setText(organizationName);
                } else if (dr.organization != null) {
                    String organizationName = dr.organization.getName();
                    if (organizationName != null) {
                        orgText.setText(organizationName);
                    }
                } else {
                    orgText.setText("");
                }
            } else {
                orgText.setText(R.string.cabinet_org);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Both states write every icon, label color and clickability, so the tile look never mixes old
     * and new values.
     */
    void updateRatingButtons(Driver dr) {
        if (isSessionReady()) {
            ratingIcon.setBackgroundResource(R.drawable.cabinet_rating);
            shiftsIcon.setBackgroundResource(R.drawable.cabinet_shifts);
            infoButton.setClickable(true);
            exitButton.setClickable(true);
            ratingLabel.setTextColor(Color.WHITE);
            shiftsLabel.setTextColor(Color.WHITE);
        } else {
            ratingIcon.setBackgroundResource(R.drawable.cabinet_rating_inactive);
            shiftsIcon.setBackgroundResource(R.drawable.cabinet_shifts_inactive);
            infoButton.setClickable(false);
            exitButton.setClickable(false);
            ratingLabel.setTextColor(Color.GRAY);
            shiftsLabel.setTextColor(Color.GRAY);
        }
    }

    void openSpecialFunc() {
        // The special-function tile opens the SOS screen with its flag set to true.
        getEstActivity().showSos(true, TransitionType.Standard);
    }

    /**
     * Follows the branches of updateParkingStatus: -101 does nothing. -100 opens the tariff list
     * when no tariff is active and otherwise the taxometer in mode 0.
     */
    void onDriverStatusClick() {
        Driver dr = getUser();
        if (dr == null) {
            return;
        }
        int parkState = dr.driverState.getConnectionState();
        if (parkState == -101) {
            return;
        }
        if (parkState == -100) {
            if (dr.tariffs.getActiveTariff() == null) {
                getEstActivity().showTarifList(false, TransitionType.Standard);
            } else {
                getEstActivity().showTaxometer(0, TransitionType.NoAnimation);
            }
        } else {
            // Status 4, or status 1 with a current order, opens the area list (back to the
            // cabinet), which sets the parking at once in those states. Every other state opens
            // status selection.
            if (parkState == 4) {
                getEstActivity().showAreaList(-1, TransitionType.Standard);
            } else if ((parkState == 1) && (dr.orderQueue.current != null)) {
                getEstActivity().showAreaList(-1, TransitionType.Standard);
            } else {
                getEstActivity().showStatusSelect(TransitionType.Standard);
            }
        }
    }

    @Override
    public void onMessageReceived(Message message) {
        // Only message codes 4, 6, 7, 18 and 19 trigger a full refreshState. Every other message
        // is ignored by this screen.
        if (message.what == 4
                || message.what == 6
                || message.what == 7
                || message.what == 18
                || message.what == 19) {
            refreshState();
        }
    }

    /**
     * A current order always goes to the car category check. With no current order, state -100
     * with an active trip opens the taxometer, which matches the tile painted by updateOrders.
     * Every other case opens the order slider for list 1.
     */
    public void onCurrentOrdersClick() {
        Driver dr = getUser();
        if (dr == null) {
            return;
        }
        if (dr.orderQueue.current != null) {
            getEstActivity().checkCarCategory();
        } else {
            int parkState = dr.driverState.getConnectionState();
            if (parkState == -100) {
                boolean gpsEnabled = getGpsManager().hasTrip();
                if (gpsEnabled) {
                    getEstActivity().showTaxometer(0, TransitionType.NoAnimation);
                    return;
                }
            }
            getEstActivity().showOrderSlider(1, TransitionType.Standard);
        }
    }

    public void onPreorderClick() {
        // Opens the slider for list 2 without reading the Driver, since the preorder tile is
        // painted clickable whenever the order tiles are enabled.
        getEstActivity().showOrderSlider(2, TransitionType.Standard);
    }

    public void onMyOrdersClick() {

        Driver dr = getUser();
        if (dr == null) {
            return;
        }
        // An empty list 3 returns without navigating, the same rule that disables this tile in
        // updateOrders.
        if (dr.orderQueue.getOrders(3).size() == 0) {
            return;
        }

        getEstActivity().showOrderSlider(3, TransitionType.Standard);
    }

    /**
     * False when the app instance or its organization controller is null, so callers can run
     * before either exists.
     */
    private boolean isSessionReady() {
        ESTApp app = ESTApp.instance;
        return app != null && app.organizationController != null
                && app.organizationController.isConnected();
    }

    @Override
    public void applyActionBarPadding() {
        // Top padding is the action bar height times the orientation factor, truncated to an int.
        // For example, 56 times 1.5 gives 84.
        sideMenuButton.setPadding(0, (int) (getActionBarHeight() * getOrientationFactor()), 0, 0);
    }

    @Override
    public int getContentMode() {
        return 3;
    }

    @Override
    public void navigateBack() {
        // Back only closes an open side drawer. When the drawer is already closed this method does
        // nothing, so the cabinet stays on screen.
        if (getEstActivity() != null) {
            if (!ESTApp.instance.navigator.drawerClosed) {
                ESTApp.instance.navigator.toggleDrawer();
            }
        }

    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }
}
