/*
 * Shows the order settings page: filter, city, organization and taxometer rows, each a label with
 * a value and a clickable frame. onCreateView binds the views, applies one typeface, wires the
 * click handlers and then calls updateStatus to fill the values from the app-wide ESTApp state.
 * The city and organization rows are gated by the auth client's status and hand the loaded lists
 * to the host activity's selection screens. The filter row opens a two-item on/off menu whose
 * actions send an option request through the organization controller and rewrite the filter value
 * when a response comes back. The taxometer row opens the tariff list.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import est.auth.Inner.model.APIError;
import est.auth.Responses.City;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;
import est.auth.callbacks.CountryListCallback;
import est.auth.callbacks.OrganizationsUpdateCallback;
import est.driver.ESTApp;
import app.driver.common.ResponseCallback;
import app.driver.common.TransitionType;
import est.driver.items.MenuAdapter2.MenuItem2;
import est.driver.json.CommandResult;
import est.driver.json.SetOptionRequest;
import est.driver.plus.R;
import est.driver.user.Driver;
import est.driver.utils.FontProvider;

import java.util.ArrayList;

public class OrdersFragment extends BaseFragment {
    
    /**
     * View references bound in onCreateView from f_settings_orders; they stay null until then, so
     * updateStatus and the filter response handler can only run once the view has been created.
     */
    TextView title;
    TextView itemTitle1;
    TextView itemTitle2;
    TextView itemTitle3;
    TextView itemTitle4;
    TextView itemTitle5;
    TextView filterTitle;
    TextView cityTitle;
    TextView organizationTitle;
    TextView taxometerTitle;
    TextView organizationValue;
    TextView taxometerValue;
    TextView filterValue;
    TextView cityValue;
    TextView itemValue1;
    TextView itemValue2;
    TextView itemValue3;
    TextView itemValue4;
    TextView itemValue5;
    FrameLayout organizationButton;
    FrameLayout filterButton;
    FrameLayout taxometerButton;
    FrameLayout cityButton;
    FrameLayout button1;
    FrameLayout button2;
    FrameLayout button3;
    FrameLayout button4;

    /**
     * Static factory that sets no arguments, so the new fragment starts with an empty argument
     * state.
     */
    public static OrdersFragment create() {
        OrdersFragment f = new OrdersFragment();
        return f;
    }


    public static boolean isVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_settings_orders, container, false);

        title = (TextView) view.findViewById(R.id.title1);
        itemTitle1 = (TextView) view.findViewById(R.id.itemTitle1);
        itemTitle2 = (TextView) view.findViewById(R.id.itemTitle2);
        itemTitle3 = (TextView) view.findViewById(R.id.itemTitle3);
        itemTitle4 = (TextView) view.findViewById(R.id.itemTitle4);
        itemTitle5 = (TextView) view.findViewById(R.id.itemTitle5);
        filterTitle = (TextView) view.findViewById(R.id.itemTitleFilter);
        cityTitle = (TextView) view.findViewById(R.id.itemTitleCity);
        organizationTitle = (TextView) view.findViewById(R.id.itemTitleOrganization);
        taxometerTitle = (TextView) view.findViewById(R.id.itemTitleTaxometer);

        filterValue = (TextView) view.findViewById(R.id.itemValueFilter);
        cityValue = (TextView) view.findViewById(R.id.itemValueCity);
        organizationValue = (TextView) view.findViewById(R.id.itemValueOrganization);
        taxometerValue = (TextView) view.findViewById(R.id.itemValueTaxometer);

        itemValue1 = (TextView) view.findViewById(R.id.itemValue1);
        itemValue2 = (TextView) view.findViewById(R.id.itemValue2);
        itemValue3 = (TextView) view.findViewById(R.id.itemValue3);
        itemValue4 = (TextView) view.findViewById(R.id.itemValue4);
        itemValue5 = (TextView) view.findViewById(R.id.itemValue5);

        filterButton = (FrameLayout) view.findViewById(R.id.flButtonFilter);
        cityButton = (FrameLayout) view.findViewById(R.id.flButtonCity);
        organizationButton = (FrameLayout) view.findViewById(R.id.flButtonOrganization);
        taxometerButton = (FrameLayout) view.findViewById(R.id.flButtonTaxometer);

        button1 = (FrameLayout) view.findViewById(R.id.flButton1);
        button2 = (FrameLayout) view.findViewById(R.id.flButton2);
        button3 = (FrameLayout) view.findViewById(R.id.flButton3);
        button4 = (FrameLayout) view.findViewById(R.id.flButton4);

        // One typeface is fetched once and reused for every title and value label bound above.
        Typeface tfRegular = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);

        title.setTypeface(tfRegular);

        itemTitle1.setTypeface(tfRegular);
        itemTitle2.setTypeface(tfRegular);
        itemTitle3.setTypeface(tfRegular);
        itemTitle4.setTypeface(tfRegular);
        itemTitle5.setTypeface(tfRegular);

        filterTitle.setTypeface(tfRegular);
        cityTitle.setTypeface(tfRegular);
        organizationTitle.setTypeface(tfRegular);
        taxometerTitle.setTypeface(tfRegular);

        filterValue.setTypeface(tfRegular);
        cityValue.setTypeface(tfRegular);
        organizationValue.setTypeface(tfRegular);
        taxometerValue.setTypeface(tfRegular);

        itemValue1.setTypeface(tfRegular);
        itemValue2.setTypeface(tfRegular);
        itemValue3.setTypeface(tfRegular);
        itemValue4.setTypeface(tfRegular);
        itemValue5.setTypeface(tfRegular);

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A null user means no driver session is loaded, so the click does nothing, not
                // even a toast.
                final Driver user = getUser();
                if (user == null) {
                    return;
                }

                // A negative connection state (no link, or no status yet) means the driver is not
                // on a shift. The filter can only be changed while on a shift.
                if (user.driverState.getConnectionState() >= 0) {
                    showFilterMenu();
                } else {
                    Toast.makeText(getContext(), "Для изменения настроек фильтра нужно выйти на смену", Toast.LENGTH_LONG).show();
                }
            }
        });

        cityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Auth status gates the flow: below 3 shows a sign-in toast, 3 or 4 asks for a
                // confirmed phone number, and 5 or more loads countries; for example, status 4
                // stops at the phone message. The toasts are posted with runOnUi so they are shown
                // on the UI thread.
                if (ESTApp.instance.authClient.getAuthStatus() < 3) {
                    runOnUi(new Runnable() {
                        public void run() {
                            Toast.makeText(getEstActivity(), "Необходимо войти в учетную запись", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (ESTApp.instance.authClient.getAuthStatus() < 5) {
                    runOnUi(new Runnable() {
                        public void run() {
                            Toast.makeText(getEstActivity(), "Необходимо иметь подтвержденный номер телефона", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    ESTApp.instance.authClient.loadCountries(new CountryListCallback() {
                        @Override
                        public void onStart() {
                            // onStart is the failed or empty country load.
                            Toast.makeText(getEstActivity(), "Ошибка получения стран", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onLoaded(ArrayList<Country> result) {
                            // Hides the search panel, then opens the host activity's country
                            // selection with the loaded list.
                            hideSearchPanel();
                            getEstActivity().showCountrySelectFlow(result, 2, 1, TransitionType.Standard);
                        }
                    });

                }
            }
        });

        organizationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same auth thresholds as the city row, but the messages go through
                // showErrorMessage instead of a toast.
                if (ESTApp.instance.authClient.getAuthStatus() < 3) {
                    showErrorMessage("Необходимо войти в учетную запись");
                } else if (ESTApp.instance.authClient.getAuthStatus() < 5) {
                    showErrorMessage("Необходимо иметь подтвержденный номер телефона");
                } else {
                    // Organization loading reports through four callbacks: onError shows the API
                    // error with a failure text, onStart says the current city is not supported,
                    // and both onLoaded and onUpdated open the same organization selection screen
                    // with the list.
                    ESTApp.instance.authClient.loadOrganizations(new OrganizationsUpdateCallback() {
                        @Override
                        public void onError(APIError error) {
                            showApiErrorWithText("Не удалось получить список организаций", error);
                        }

                        @Override
                        public void onStart() {
                            showErrorMessage("Текущий город не поддерживается");
                        }

                        @Override
                        public void onLoaded(ArrayList<Organization> result) {
                            getEstActivity().showOrganizationSelection(result, true, false, TransitionType.Next);
                        }

                        @Override
                        public void onUpdated(ArrayList<Organization> result) {
                            getEstActivity().showOrganizationSelection(result, true, false, TransitionType.Next);
                        }
                    });

                }
            }
        });

        taxometerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the tariff list screen; this row makes no auth or shift check.
                getEstActivity().showTarifList(true, TransitionType.Standard);
            }
        });

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Fills the value labels right after the views are bound; updateStatus dereferences them,
        // so it cannot run any earlier.
        updateStatus();

        return view;
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    /**
     * Copies shared ESTApp state into three value labels. The filter shows the no-connection text
     * when the organization controller, its connection, the user or the driver state is missing.
     * Otherwise priority 1 reads as on and any other value as off; for example, priority 0 or 2
     * both show off. A missing city shows "not determined", and a missing user or organization
     * shows "not connected". The taxometer value is not set here.
     */
    private void updateStatus() {
        final Driver user = ESTApp.instance.user;
        if (ESTApp.instance.organizationController == null || !ESTApp.instance.organizationController.isConnected() || user == null || user.driverState == null) {
            filterValue.setText("Нет подключения");
        } else {
            String status = user.driverState.getPriority() == 1 ? "Включен" : "Выключен";
            filterValue.setText(status);
        }
        City city = ESTApp.instance.getAuthClient().getCity();
        String cityName = city != null ? city.getCityName() : "Не определено";
        cityValue.setText(cityName);
        Organization org = user != null ? user.organization : null;
        String orgName = org != null ? org.getName() : "Не подключено";
        organizationValue.setText(orgName);
    }


    /**
     * Builds and shows the filter on/off menu. It needs a user and a connected organization
     * controller with a driver state; otherwise it only shows a toast asking for an organization
     * connection. The current priority decides the check mark: 1 marks the on item, 0 marks the
     * off item, and any other value marks neither.
     */
    public void showFilterMenu() {
        final Driver user = ESTApp.instance.user;
        if (user == null) {
            return;
        }
        try {
            // The root node only collects the two items; its children list is what gets passed to
            // showMenuItems.
            final MenuItem2 root = new MenuItem2(null, 0, null);
            if (ESTApp.instance.organizationController == null || !ESTApp.instance.organizationController.isConnected() || user.driverState == null) {
                Toast.makeText(getEstActivity(), "Необходимо подключение к организации", Toast.LENGTH_SHORT).show();
            } else {
                final int val = user.driverState.getPriority();
                // One callback is shared by both menu actions. Both branches post their work with
                // runOnUi, so the toast and the label are touched on the UI thread whatever thread
                // the controller answers on.
                ResponseCallback callback = new ResponseCallback() {
                    @Override
                    public void onFailure() {
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getEstActivity(), "Не удалось изменить настройки фильтра", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(CommandResult result) {
                        runOnUi(new Runnable() {
                            public void run() {
                                // Priority is read again at response time instead of reusing the
                                // value captured when the menu opened. The isAdded and getActivity
                                // check stops the label update once the fragment is detached.
                                final int val = user.driverState.getPriority();
                                if (!isAdded() || getActivity() == null) {
                                    return;
                                }
                                String str = val == 1 ? "Включен" : "Выключен";
                                filterValue.setText(str);
                            }
                        });
                    }
                };
                // 1022 — идентификатор опции фильтра заказов
                root.addItem(getString(R.string.menu_on), val == 1 ? R.drawable.m_check : 0, new MenuItem2.Action() {
                    @Override
                    public void perform() {
                        // Selecting on stores filter 1 in the profile store first, then sends the
                        // option request with the value "1" through the organization controller;
                        // the shared callback handles the reply.
                        SetOptionRequest options = new SetOptionRequest(1022L, "1");
                        ESTApp.instance.profileStore.saveFilter(1);
                        ESTApp.instance.organizationController.sendCommand(options, callback);
                    }
                });
                root.addItem(getString(R.string.menu_off), val == 0 ? R.drawable.m_check : 0, new MenuItem2.Action() {
                    @Override
                    public void perform() {
                        // Mirror of the on action, using 0 for the profile store and "0" for the
                        // request.
                        SetOptionRequest options = new SetOptionRequest(1022L, "0");
                        ESTApp.instance.profileStore.saveFilter(0);
                        ESTApp.instance.organizationController.sendCommand(options, callback);
                    }
                });

                getEstActivity().showMenuItems(root.children);
            }

        } catch (Exception e) {
            // Any exception raised while building or showing the menu is caught and handed to this
            // call with the application instance, so it does not propagate out of the click
            // handler.
            com.flurry.android.e.a(ESTApp.instance, e);
        }
    }

    @Override
    public BaseFragment newInstance() {
        return null;
    }



    @Override
    public BaseFragment createInstance() {
        return null;
    }
}
