/*
 * Shows a searchable list of countries passed in through the fragment arguments. On the CAR screen
 * type, a tapped country becomes a filtered, priority-ordered list of registration-number masks
 * for the car being edited. onCreateView reads the arguments first so the adapter is built over
 * the passed list, then wires the item click to an asynchronous mask load. That load's callback
 * edits the shared carInfo and opens the car edit screen. Typing in the search bar narrows the
 * list through the adapter's filter, and back navigation returns to car edit with the same
 * driverCar and carInfo.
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

import est.auth.Responses.CarInfo;
import est.auth.Responses.CarRegnumMask;
import est.auth.Responses.Country;
import est.auth.callbacks.CarRegnumMaskListCallback;
import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.items.CountryAdapter;
import est.driver.json.DriverCar;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CountrySelectFragment2 extends BaseFragment {

    ListView listView;
    CountryAdapter adapter;

    /**
     * Starts empty and is replaced by the argument list in readArguments; the adapter is built
     * over whichever list is held at that moment.
     */
    ArrayList<Country> countries = new ArrayList<>();

    /**
     * Identifies which screen opened the selector; only CAR has click handling in this fragment,
     * so taps under the other constants do nothing.
     */
    public enum ScreenType {
        CAR(0),
        PASSPORT(1),
        LICENSE(2);

        private final int code;

        ScreenType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Maps the integer stored in the arguments back to a constant; any code other than 0, 1 or
         * 2 yields null.
         */
        public static ScreenType fromCode(int code) {
            switch (code) {
                case 0:
                    return CAR;
                case 1:
                    return PASSPORT;
                case 2:
                    return LICENSE;
            }
            return null;
        }
    }

    /**
     * Car being edited, received through the arguments and modified in place when a country with
     * matching masks is picked, then handed to the car edit screen.
     */
    private CarInfo carInfo;
    private DriverCar driverCar;
    /**
     * Stays null until readArguments sets it from the "screenType" argument, which defaults to 0
     * (CAR) when the key is absent.
     */
    private ScreenType screenType = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_reg_select_country, container, false);

        listView = (ListView) v.findViewById(R.id.listView);

        // Must come before the adapter is built so countries already points at the passed list
        // instead of the empty default.
        readArguments();

        // The adapter receives the Light face as its regular face and the Regular face as its bold
        // face.
        Typeface boldTypeFace = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        Typeface regularTypeFace = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);

        adapter = new CountryAdapter(getEstActivity(), countries, regularTypeFace, boldTypeFace, false);

        listView.setAdapter(adapter);

        final ListView.OnItemClickListener countryListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (screenType) {

                    case CAR:
                        // Captured as final so the asynchronous callback below can compare each
                        // mask's country id against this country.
                        final Country country = (Country) parent.getItemAtPosition(position);

                        final CarRegnumMaskListCallback callback = new CarRegnumMaskListCallback() {
                            @Override
                            public void onStart() {
                                Toast.makeText(getEstActivity(), "onGetCarRegnumMaskListFailure", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onLoaded(ArrayList<CarRegnumMask> carRegnumMasks) {
                                // Keeps only masks whose country id equals the chosen country's
                                // id, leaving out three mask ids excluded by value.
                                ArrayList<CarRegnumMask> filteredData = new ArrayList<>();
                                for (CarRegnumMask carRegnumMask : carRegnumMasks) {
                                    if ((carRegnumMask.getCountryId().longValue() == country.getCountryId())
                                            && carRegnumMask.getRegnumMaskId().longValue() != 3L
                                            && carRegnumMask.getRegnumMaskId().longValue() != 10L
                                            && carRegnumMask.getRegnumMaskId().longValue() != 4506143L) {
                                        filteredData.add(carRegnumMask);
                                    }
                                }

                                // Orders ascending by priority, so a mask with priority 1 comes
                                // before one with priority 5; equal priorities compare as 0, and
                                // because Collections.sort is stable they keep their loaded order.
                                Collections.sort(filteredData, new Comparator() {
                                    public int compare(Object e1, Object e2) {
                                        return compareByPriority((CarRegnumMask) e1, (CarRegnumMask) e2);
                                    }

                                    public int compareByPriority(CarRegnumMask lhs, CarRegnumMask rhs) {
                                        if (lhs.getPriority().longValue() > rhs.getPriority().longValue())
                                            return 1;
                                        else if (lhs.getPriority().longValue() < rhs.getPriority().longValue())
                                            return -1;
                                        else
                                            return 0;
                                    }
                                });

                                // With no matching masks the user only gets a toast and stays on
                                // this screen; carInfo is left untouched.
                                if (filteredData.size() == 0) {
                                    final String text = "There are no carRegnumMasks for this country";
                                    Toast.makeText(getEstActivity(), text, Toast.LENGTH_SHORT).show();
                                } else {
                                    // Clears the plate number only when the country changes: if
                                    // the previous mask belonged to country 7 and country 9 is
                                    // chosen, the plate is dropped, while re-picking country 7
                                    // keeps it. A carInfo with no mask keeps its plate.
                                    if (carInfo.getRegnumMask() != null) {
                                        if (carInfo.getRegnumMask().getCountryId().longValue() != country.getCountryId()) {
                                            carInfo.setPlateNumber((String) null);
                                        }
                                    }
                                    carInfo.setConfirmed(true);
                                    carInfo.setRegnumMasks(filteredData);
                                    getEstActivity().showCarEdit(driverCar, carInfo, TransitionType.Back);
                                }
                            }
                        };
                        // Starts the asynchronous load; its result arrives in the callback above,
                        // which holds the clicked country.
                        ESTApp.instance.authClient.loadCarRegnumMasks(callback, true);
                        break;
                }
            }
        };

        listView.setOnItemClickListener(countryListener);

        // driverCar is read separately from readArguments and is only used when leaving for the
        // car edit screen.
        readDriverCar();

        final TextWatcher filterListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // skip
            }

            // Each change refilters the adapter with the whole current query text, looking the
            // adapter up through the list view.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((CountryAdapter) listView.getAdapter()).getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // skip
            }
        };

        final String searchBarTitle = "СТРАНА РЕГИСТРАЦИИ АВТОМОБИЛЯ";

        setupSearchBar(v, searchBarTitle, "ПОИСК", filterListener);

        return v;
    }

    private void readDriverCar() {
        Bundle args = getArguments();
        // Leaves driverCar null when there are no arguments or no "driverCar" entry.
        if (args != null) driverCar = args.getParcelable("driverCar");
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            ArrayList<Country> list = args.getParcelableArrayList("countryList");
            // A missing list keeps the empty default instead of assigning null, so the adapter
            // always receives a list.
            if (list != null) {
                countries = list;
            }

            screenType = ScreenType.fromCode(args.getInt("screenType", 0));
            carInfo = (CarInfo) args.getParcelable("carInfo");
        }
    }

    @Override
    public BaseFragment newInstance() {
        return new CountrySelectFragment2();
    }

    @Override
    public void navigateBack() {
        // Goes back without touching carInfo, so the edit screen gets the values it passed in
        // unless a country selection already left this screen.
        getEstActivity().showCarEdit(driverCar, carInfo, TransitionType.Back);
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
