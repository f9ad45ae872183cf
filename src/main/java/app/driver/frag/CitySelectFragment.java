/*
 * Shows a searchable list of cities from the arguments. Choosing a city asks the auth client to
 * select it and fetch its organizations. With exactly one organization, that one is selected and
 * the cabinet opens; otherwise the organization list opens. On the onStart and onError paths the
 * cabinet opens as well, and onError shows the error first. Back reloads countries and, on
 * success, returns to country selection with both fragment codes taken from the arguments.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import est.auth.Inner.model.APIError;
import est.auth.Responses.City;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;
import est.auth.callbacks.CountryListCallback;
import est.auth.callbacks.OrganizationsCallback;
import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.items.CityAdapter;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

import java.util.ArrayList;

public class CitySelectFragment extends BaseFragment {

    ListView listView;

    CityAdapter adapter;

    /**
     * This list is replaced only when the arguments carry a city list, so a missing list gives an
     * empty screen rather than a null one.
     */
    ArrayList<City> cities = new ArrayList<City>();
    /**
     * Neither code changes the behaviour of this screen; both are read from the arguments and
     * passed back to country selection unchanged.
     */
    private int nextFragmentCode = 0;
    private int prevFragmentCode = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.f_reg_select_city, container, false);

        listView = (ListView) v.findViewById(R.id.listView);

        readArguments();

        getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        Typeface typeface = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);


        adapter = new CityAdapter(getEstActivity(), cities, typeface);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The tapped city goes straight to selectCity. This screen has no busy check and does
            // not put the selection off.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                //region Get organizations

                ESTApp.instance.authClient.selectCity(adapter.getCity(position), new OrganizationsCallback() {
                    @Override
                    public void onLoaded(ArrayList<Organization> organizations) {

                        // Every outcome first hides the search panel and resets navigation, so
                        // these two steps come before the screen change in all three callbacks.
                        hideSearchPanel();
                        resetNavigation();

                        // Only a single organization is chosen automatically. For example, with 2
                        // organizations the list opens for the user to pick, and with 0 the list
                        // opens with nothing in it.
                        if(organizations.size() == 1){

                            selectOrganization(organizations.get(0));
                            getEstActivity().showCabinet(TransitionType.Standard);
                        }
                        else{
                            getEstActivity().openOrganizationList(organizations, false, true, TransitionType.Standard);
                        }

                    }

                    @Override
                    public void onStart() {

                        hideSearchPanel();
                        resetNavigation();

                        getEstActivity().showCabinet(TransitionType.Standard);
                    }

                    @Override
                    public void onError(APIError error) {

                        hideSearchPanel();
                        resetNavigation();

                        showApiError(error);
                        getEstActivity().showCabinet(TransitionType.Standard);
                    }
                });

                //endregion
            }
        });


        setupSearchBar(v, "ВЫБЕРИТЕ ГОРОД", "Поиск" ,new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((CityAdapter) listView.getAdapter()).getFilter().filter(s.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        return v;
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // Both codes default to 0 when they are missing from the arguments.
            nextFragmentCode = args.getInt("nextFragmentCode", 0);
            prevFragmentCode = args.getInt("prevFragmentCode", 0);

            // The key "cityList" holds cities, despite the name of the local variable.
            ArrayList<City> countries_ = args.getParcelableArrayList("cityList");

            if (countries_ != null) {
                cities = countries_;
            }
        }
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }



    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public BaseFragment newInstance() {

        return new CitySelectFragment();
    }

    /**
     * Going back reloads countries and returns through onLoaded or onLoadFailed below.
     */
    @Override
    public void navigateBack() {
        ESTApp.instance.authClient.loadCountries(new CountryListCallback() {
            // Not the fragment itself: its onStart would stand for the fragment's own start.
            @Override
            public void onStart() {
                onLoadFailed();
            }

            @Override
            public void onLoaded(ArrayList<Country> countries) {
                CitySelectFragment.this.onLoaded(countries);
            }
        });
    }

    /**
     * Reached only from the country reload on back. It hides search and passes both codes through
     * unchanged, so country selection keeps the same way in and out.
     */
    public void onLoaded(ArrayList<Country> countries) {

        hideSearchPanel();

        getEstActivity().showCountrySelectFlow(countries, prevFragmentCode, nextFragmentCode, TransitionType.Previous);
    }

    public void onLoadFailed() {
        // A failed reload shows the toast and then goes to the cabinet instead of staying on this
        // list.
        Toast.makeText(getEstActivity(), "Ошибка получения стран", Toast.LENGTH_SHORT).show();
        getEstActivity().showCabinet(TransitionType.Previous);
    }
}
