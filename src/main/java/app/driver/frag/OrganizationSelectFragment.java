/*
 * Shows the organizations passed in the arguments, with a search filter and one extra row after
 * them that opens ref code entry, and selects the tapped organization through the app. Selecting
 * an organization that has a token first sends a logoff command; after either a response or a
 * failure it resets the connection and user and selects the new organization. An organization
 * without a token is selected directly. Both paths set awaitingResponse, which lets
 * onMessageReceived act on result messages, and updateSelection marks the current organization
 * while the API client is connected.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import est.auth.Responses.Organization;
import est.driver.ESTApp;
import app.driver.common.DriverConnection;
import app.driver.common.ResponseCallback;
import app.driver.common.TransitionType;
import est.driver.items.OrganizationListAdapter;
import est.driver.json.CommandResult;
import est.driver.json.LogoffRequest;
import est.driver.plus.R;
import est.driver.utils.FontProvider;
import est.gui.callbacks.GuiCallback;
import est.gui.controls.ClickableEmptySpaceListView;

import java.util.ArrayList;

public class OrganizationSelectFragment extends BaseFragment {

    // view
    ClickableEmptySpaceListView listView;

    // adapter
    OrganizationListAdapter adapter;

    /**
     * Starts empty and is replaced by the "organizations" argument list if present; its size also
     * identifies the extra last row in the click handler.
     */
    ArrayList<Organization> organizations = new ArrayList<Organization>();

    /**
     * Read from the arguments; when true, the drawer is opened with an 800 delay after a
     * successful selection shows the cabinet.
     */
    boolean openSideMenuAfterSelection = false;
    /**
     * Gate for onMessageReceived: every message is ignored until a selection has been started.
     */
    private boolean awaitingResponse = false;
    /**
     * Lets the first failure message pass silently; a second failure in a row shows the error
     * toast. A success clears it.
     */
    private boolean loginFailed = false;
    /**
     * Chooses the back destination: settings pager index 2 when true, the cabinet otherwise.
     */
    private boolean wentFromSettings = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_select_organization, container,
                false);

        listView = (ClickableEmptySpaceListView) v.findViewById(R.id.listView);

        Typeface regularTypeFace = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);

        TextWatcher filterListener = new TextWatcher() {

            // Refilters with the full query on each change, using the adapter's search filter.
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                ((OrganizationListAdapter) listView.getAdapter()).getSearchFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // skip
            }

            @Override
            public void afterTextChanged(Editable s) {
                // skip
            }

        };

        setupSearchBar(v, "ДОСТУПНЫЕ ОРГАНИЗАЦИИ", "Поиск", filterListener);

        // Must run before the adapter is created so it wraps the passed organizations.
        readArguments();

        adapter = new OrganizationListAdapter(getEstActivity(), organizations, regularTypeFace);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> l, View itemView, int position,
                                    long id) {
                // Positions 0 to size-1 are organizations and position size is the extra row; with
                // 3 organizations, a tap on position 3 opens ref code entry.
                if (position != organizations.size()) {
                    Organization organization = adapter
                            .getItemAt(position);
                    selectOrganization2(organization);

                } else {
                    getEstActivity().showEnterRefCode(true, TransitionType.Next);
                }
            }

        });

        listView.setOnNoItemClickListener(new ClickableEmptySpaceListView.OnNoItemClickListener() {
            @Override
            public void onNoItemClick() {
                // hide keyboard
                ESTApp.instance.uiController.post(new GuiCallback() {
                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onHide() {

                    }

                    @Override
                    public void onShowStep(int withDelay) {

                    }

                    @Override
                    public void onHideStep(int withDelay) {

                    }

                    @Override
                    public void onHidden() {
                        hideKeyboard();
                    }
                });
                // hide search panel
                hideSearchPanel();
            }
        });

        updateSelection();

        return v;
    }

    /**
     * Sets the title in the Regular face, stores the action bar frame in the inherited field, and
     * makes the side menu button, when the layout has one, navigate back.
     */
    @Override
    public void setupItalicTitleBar(View v, String title) {
        TextView titleView = (TextView) v.findViewById(R.id.actionBarTitle);
        FrameLayout menuButton = (FrameLayout) v.findViewById(R.id.sideMenuActionBarButton);

        actionBarFrame = (FrameLayout) v.findViewById(R.id.actionBarFrame);

        Typeface underlinedTypeFace = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProItalic);
        Typeface regularTypeFace = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);

        titleView.setText(title);
        titleView.setTypeface(regularTypeFace);

        if (menuButton != null) {
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateBack();
                }
            });
        }
    }

    /**
     * Marks the organization as checked in the adapter before any network work; a null
     * organization does nothing.
     */
    private void selectOrganization2(Organization org) {
        if (org != null) {
            adapter.setCheckedId(Long.valueOf(org.getId()));
            // With a token a logoff is sent first, and the switch happens in complete(), reached
            // from both onResponse and onFailure, so a failed logoff still switches.
            if (org.getToken() != null) { // logged
                ESTApp app = ESTApp.instance;
                // If the app instance or its organizationController is null, nothing is sent and
                // awaitingResponse stays unset.
                DriverConnection conn = (app != null) ? app.organizationController : null;
                if (conn != null) {
                    final DriverConnection connection = conn;
                    final Organization organization = org;
                    conn.sendCommand(new LogoffRequest(0), new ResponseCallback() {
                        @Override
                        public void onResponse(CommandResult r) {
                            complete();
                        }

                        @Override
                        public void onFailure() {
                            complete();
                        }

                        // Sets awaitingResponse before the selection starts so the resulting
                        // messages are handled; the user is reset before its organization is
                        // assigned, so the reset runs before the new organization is stored.
                        private void complete() {
                            awaitingResponse = true;
                            connection.reset();

                            ESTApp.instance.user.reset();
                            ESTApp.instance.user.organization = organization;

                            ESTApp.instance.selectOrganization(organization);
                        }
                    });
                }
            } else {
                // Set before selectOrganization so any message it leads to passes the gate in
                // onMessageReceived.
                awaitingResponse = true;
                selectOrganization(org);
            }
        }
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // Missing keys read as false.
            openSideMenuAfterSelection = args.getBoolean("openSideMenuAfterSelection");
            wentFromSettings = args.getBoolean("wentFromSettings");
            ArrayList<Organization> list = args.getParcelableArrayList("organizations");
            if (list != null) {
                organizations = list;
            }
        }
    }

    private void updateSelection() {
        Long checked = null;
        // Null clears the mark; the current organization is marked only while the API client
        // reports a connection and the user has an organization.
        if (getApiClient().isConnected()) {
            if (getUser().organization != null) {

                long orgId = getUser().organization.getId();
                checked = orgId;
            }
        }
        adapter.setSelectedId(checked);
    }

    @Override
    public void onMessageReceived(Message msg) {
        // what 0 carries the selection result, with arg1 0 meaning failure; what 1 goes straight
        // to the cabinet; other codes are ignored.
        if (awaitingResponse) {
            switch (msg.what) {
                case 0:
                    hideProgress();

                    // Only a second failure in a row shows the toast: fail, fail shows one toast,
                    // while fail, success, fail shows none.
                    if (msg.arg1 == 0) {
                        if (loginFailed) {
                            Toast.makeText(getEstActivity(), "Ошибка при подключении к организации",
                                    Toast.LENGTH_SHORT).show();
                        } else loginFailed = true;
                    } else {
                        // On success the failure flag is reset, the current organization is
                        // re-marked and the cabinet is shown.
                        loginFailed = false;
                        updateSelection();
                        hideSearchPanel();
                        getEstActivity().showCabinet(TransitionType.Back);
                        if (openSideMenuAfterSelection) {
                            ESTApp.instance.navigator.openDrawerAfter(800);
                        }
                    }
                    break;
                case 1:
                    hideProgress();
                    getEstActivity().showCabinet(TransitionType.Back);
                    break;
            }
        }
    }

    @Override
    public BaseFragment newInstance() {
        return new OrganizationSelectFragment();
    }

    @Override
    public void navigateBack() {
        hideSearchPanel();
        if (wentFromSettings) getEstActivity().showSettingsPager(2, TransitionType.Back);
        else getEstActivity().showCabinet(TransitionType.Back);
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }
}
