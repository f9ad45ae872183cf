/*
 * Shows a searchable list of countries with phone codes and hands the chosen country back to the
 * screen that opened it. readArguments takes the list, a fragmentCode that picks the screen to
 * return to, and extra state that only the email login return uses. A tap and back both go through
 * navigateWithCountry, and back passes a null country. The switch returns to phone add for code 3,
 * phone confirm for code 4 and email login for code 5.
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

import est.auth.Inner.model.UserProfile;
import est.auth.Responses.Country;
import app.driver.common.TransitionType;
import est.driver.items.CountryAdapter;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

import java.util.ArrayList;

public class CountryCodeFragment extends BaseFragment {

    ListView listView;

    CountryAdapter adapter;
    ArrayList<Country> countries = new ArrayList<Country>();
    /**
     * Picks the return screen. With 0, the default, or any value other than 3, 4 or 5, no case
     * matches, so neither a tap nor back moves anywhere.
     */
    private int fragmentCode = 0;

    private UserProfile userProfile = null;
    /**
     * A Boolean that can also be null. It is null when hasWentFromSettingsFlag is false or absent;
     * otherwise it holds wentFromSettings, defaulting to false.
     */
    private Boolean wentFromSettings = null;
    private String phoneWithoutCode = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.f_reg_select_country_code, container, false);

        listView = (ListView) v.findViewById(R.id.listView);

        readArguments();

        Typeface typefaceBold = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        Typeface typeface = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);

        // The last argument is true here, whereas country selection builds the same adapter with
        // false.
        adapter = new CountryAdapter(getEstActivity(), countries, typeface, typefaceBold, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The search panel is hidden before the screen changes, whichever return screen
                // follows.
                hideSearchPanel();

                Country country = adapter.getCountry(position);
                navigateWithCountry(country);
            }
        });

        setupSearchBar(v, "ТЕЛЕФОННЫЕ КОДЫ СТРАН", "Поиск", new TextWatcher() {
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

            // The list is replaced only when one is supplied, so a missing list leaves the screen
            // empty rather than null.
            ArrayList<Country> tmpCountries = args.getParcelableArrayList("countryList");
            if (tmpCountries != null) {
                countries = tmpCountries;
            }

            fragmentCode = args.getInt("fragmentCode", 0);
            userProfile = (UserProfile) args.getParcelable("userProfile");

            // For example, flag true with wentFromSettings true gives true, flag true without the
            // key gives false, and flag false gives null.
            wentFromSettings = (args.getBoolean("hasWentFromSettingsFlag", false)) ?
                    args.getBoolean("wentFromSettings", false)
                    : null;

            // Kept only for the email login return, where it is passed on together with the
            // country.
            phoneWithoutCode = args.getString("phoneWithoutCode", null);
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
        return new CountryCodeFragment();
    }

    @Override
    public void navigateBack() {
        // Back returns to the same screen a tap would, with null as the country.
        hideSearchPanel();
        navigateWithCountry(null);
    }

    private void navigateWithCountry(Country country) {
        switch (fragmentCode) {
            case 3:
                getEstActivity().showPhoneAdd(country, TransitionType.Back);
                break;

            case 4:
                getEstActivity().showPhoneConfirm(country, null, TransitionType.Back);
                break;

            case 5:
                // This is the only return that carries the profile, the settings flag and the
                // phone digits, along with the fixed value true.
                getEstActivity().showEmailLogin(userProfile, wentFromSettings, true, phoneWithoutCode, country, TransitionType.Back);
                break;
        }
    }
}
