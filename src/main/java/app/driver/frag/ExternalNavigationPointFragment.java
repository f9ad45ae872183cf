/*
 * Shows a searchable list of navigation addresses passed in through the fragment arguments.
 * Tapping an address hands its coordinates to the app-wide external navigator. onCreateView reads
 * the arguments before it builds the adapter, so the adapter wraps whichever list readArguments
 * left in addresses, and text typed in the search bar is routed to that adapter's search filter.
 * Tapping empty space in the list closes the search panel and hides the keyboard once the panel
 * reports it is hidden. Going back picks a destination from the previousScreen code stored with
 * the arguments.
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

import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.items.AddressListAdapter;
import est.driver.plus.R;
import est.driver.utils.FontProvider;
import est.driver.utils.externalNavigation.NavigationAddress;
import est.gui.controls.ClickableEmptySpaceListView;
import est.gui.callbacks.GuiCallback;

import java.util.ArrayList;

public class ExternalNavigationPointFragment extends BaseFragment {

    ClickableEmptySpaceListView listView;
    AddressListAdapter adapter;

    /**
     * Starts as an empty list so the adapter never receives null; readArguments replaces it only
     * when the arguments actually carry an "addresses" list.
     */
    ArrayList<NavigationAddress> addresses = new ArrayList<NavigationAddress>();

    /**
     * Copied from the "previousScreen" argument and read by navigateBack. It stays 0 when there
     * are no arguments, and Bundle.getInt also returns 0 for a missing key, so the default route
     * back goes to the cabinet.
     */
    int previousScreen = 0;

    boolean active = false;
    private boolean searching = false;
    private boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.f_select_point_for_external_navigation, container, false);

        setupSearchBar(v, "ВЫБОР АДРЕСА", "ПОИСК", new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change re-runs the adapter's search filter with the whole current
                // query, not just the changed characters.
                adapter.getSearchFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listView = (ClickableEmptySpaceListView) v.findViewById(R.id.listView);

        Typeface fontRegular = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);

        // Must run before the adapter is created: it may swap the addresses reference, and the
        // adapter is built from whatever list that field holds at this moment.
        readArguments();

        adapter = new AddressListAdapter(getEstActivity(), addresses, fontRegular);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideSearchPanel();
                NavigationAddress address = adapter.getItemAt(position);
                // Both coordinates are unboxed with doubleValue, so the tapped address must carry
                // a latitude and a longitude.
                ESTApp.instance.externalNavigator.navigateTo(address.getLatitude().doubleValue(), address.getLongitude().doubleValue());
            }
        });

        listView.setOnNoItemClickListener(new ClickableEmptySpaceListView.OnNoItemClickListener() {
            @Override
            public void onNoItemClick() {
                // The panel listener is set before hideSearchPanel, so its onHidden callback,
                // which hides the keyboard, is already in place when hiding starts; the other four
                // callbacks do nothing.
                ESTApp.instance.uiController.setPanelListener(new GuiCallback() {
                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onShowStep(int alpha) {

                    }

                    @Override
                    public void onHide() {

                    }

                    @Override
                    public void onHideStep(int alpha) {

                    }

                    @Override
                    public void onHidden() {
                        hideKeyboard();
                    }
                });
                hideSearchPanel();
            }
        });

        // The adapter is refreshed here and again in onResume, which runs after onCreateView, so a
        // freshly created view is refreshed twice.
        adapter.refresh();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.refresh();
    }

    /**
     * With no arguments, previousScreen stays 0 and addresses stays empty; with arguments that
     * lack "addresses", only previousScreen changes.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            previousScreen = arguments.getInt("previousScreen");
            ArrayList<NavigationAddress> tempList = arguments.getParcelableArrayList("addresses");
            if (tempList != null) {
                addresses = tempList;
            }
        }
    }

    @Override
    public BaseFragment newInstance() {
        return new ExternalNavigationPointFragment();
    }

    @Override
    public void navigateBack() {
        hideSearchPanel();
        // Codes 1 and 2 return to backTarget, a field inherited from BaseFragment, while 0 and 3
        // go to the cabinet. Any other code does nothing beyond closing the search panel.
        switch (previousScreen) {
            case 0:
                getEstActivity().showCabinet(TransitionType.Back);
                break;
            case 1:
            case 2:
                getEstActivity().showFragmentOrBack(backTarget, TransitionType.Back);
                break;
            case 3:
                getEstActivity().showCabinet(TransitionType.Back);
                break;
        }
    }

    @Override
    public void onMessageReceived(Message msg) {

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
