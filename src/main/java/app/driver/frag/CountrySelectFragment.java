/*
 * Country step of a flow that continues into city selection and then organizations. The country
 * list and two fragment codes come from the arguments. A tap loads that country's cities and, on
 * success, opens city selection with the same codes, which city selection passes back here on its
 * own back path. On back, prevFragmentCode 2 opens settings page 2, 3 opens reference code entry
 * from a list, and 4 opens reference code entry. Any other value only opens the navigation drawer,
 * and only when it is closed.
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

import est.auth.Responses.City;
import est.auth.Responses.Country;
import est.auth.callbacks.CityListCallback;
import est.driver.ESTActivity;
import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.items.CountryAdapter;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

import java.util.ArrayList;

/**
 * Country picker; choosing one loads its cities, and this fragment handles that load's result.
 */
public class CountrySelectFragment extends BaseFragment {

    ListView listView;

    CountryAdapter adapter;
    /**
     * The list is replaced only when the arguments contain it, so the screen can be empty but
     * never has a null list.
     */
    ArrayList<Country> countries = new ArrayList<Country>();
    /**
     * Selects the back target in navigateBack, and is passed on to city selection together with
     * nextFragmentCode.
     */
    private int prevFragmentCode = 0;
    private int nextFragmentCode = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.f_reg_select_country, container, false);

        listView = (ListView) v.findViewById(R.id.listView);

        readArguments();

        Typeface typefaceBold = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        Typeface typeface = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);

        adapter = new CountryAdapter(getEstActivity(), countries, typeface, typefaceBold, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The city load reports back through onLoaded or onLoadFailed on this fragment.
                // Not this fragment itself: its onStart would stand for the fragment's own start.
                ESTApp.instance.authClient.loadCities(adapter.getCountry(position).getCountryId(), new CityListCallback() {
                    @Override
                    public void onStart() {
                        onLoadFailed();
                    }

                    @Override
                    public void onLoaded(ArrayList<City> cities) {
                        CountrySelectFragment.this.onLoaded(cities);
                    }
                });
            }
        });

        setupSearchBar(v, "ВЫБЕРИТЕ СТРАНУ", "Поиск" ,new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((CountryAdapter) listView.getAdapter()).getFilter().filter(s.toString());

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
            // Both codes default to 0, which makes back fall to the drawer branch.
            nextFragmentCode = args.getInt("nextFragmentCode", 0);
            prevFragmentCode = args.getInt("prevFragmentCode", 0);

            ArrayList<Country> tmpCountries = args.getParcelableArrayList("countryList");
            if (tmpCountries != null) {
                countries = tmpCountries;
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
        return new CountrySelectFragment();
    }

    @Override
    public void navigateBack() {
        ESTActivity estActivity = getEstActivity();
        // For example, prevFragmentCode 0 reaches the last branch, which calls openDrawerAfter
        // with 50 only when drawerClosed is set. If the drawer is open, back does nothing.
        if(prevFragmentCode == 2){
            getEstActivity().showSettingsPager(2, TransitionType.Previous);
        }
        else if(prevFragmentCode == 3){

            getEstActivity().showEnterRefCodeFromList(TransitionType.Previous);
        }
        else if(prevFragmentCode == 4){

            getEstActivity().showEnterRefCode(true, TransitionType.Previous);
        }
        else if (estActivity != null && ESTApp.instance.navigator.drawerClosed) {

            ESTApp.instance.navigator.openDrawerAfter(50);
        }
    }

    /**
     * Reached only after a successful city load. It hides search and then opens city selection
     * with both codes unchanged.
     */
    public void onLoaded(ArrayList<City> cities) {

        hideSearchPanel();
        getEstActivity().showCitySelect(cities, prevFragmentCode, nextFragmentCode, TransitionType.Next);
    }

    /**
     * The city load's onStart is used as the failure path: only a toast appears and the screen stays.
     */
    public void onLoadFailed() {
        Toast.makeText(getContext(), "Ошибка получения списка городов. Проверьте соединение с интернетом.", Toast.LENGTH_SHORT).show();
    }
}
