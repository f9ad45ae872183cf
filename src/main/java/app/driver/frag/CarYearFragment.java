/*
 * Shows a searchable list of years and stores the picked value in the car info before moving on.
 * The driver car and car info come from the arguments, while the adapter makes its own rows from
 * the activity and typeface. A tap runs onYearSelected, put off until the UI controller finishes
 * hiding if it is busy. onYearSelected writes the value through setRegionCode. If the car has no
 * plate number, it then opens the country step of registration. Otherwise it returns to car
 * editing.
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

import est.auth.Responses.CarInfo;
import est.auth.Responses.Country;
import est.auth.callbacks.CountryListCallback;
import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.items.YearAdapter;
import est.driver.json.DriverCar;
import est.driver.plus.R;
import est.driver.utils.FontProvider;
import est.gui.callbacks.GuiCallback;

import java.util.ArrayList;

public class CarYearFragment extends BaseFragment {

    ListView listView;


    YearAdapter adapter;


    private CarInfo carInfo;
    private DriverCar driverCar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.f_select_year, container, false);

        setupSearchBar(v, "ГОД ВЫПУСКА", "ПОИСК", new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change filters the year adapter again by the full search text.
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listView = (ListView) v.findViewById(R.id.listView);

        Typeface typeface = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);


        // Only the driver car and car info are read, because this screen receives no list in its
        // arguments.
        readArguments();

        // The adapter gets no list from this fragment; it builds the rows it shows by itself.
        adapter = new YearAdapter(getEstActivity(), typeface);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // While the UI controller is busy, the year choice waits for the queued callback's
                // onHidden, after the search panel is hidden. Otherwise it is applied at once.
                if (ESTApp.instance.uiController.isBusy()) {
                    ESTApp.instance.uiController.addCallback(new GuiCallback() {
                        @Override
                        public void onShow() {

                        }

                        @Override
                        public void onShowStep(int index) {
                        }

                        @Override
                        public void onHidden() {
                            onYearSelected(position);
                        }

                        @Override
                        public void onHide() {

                        }

                        @Override
                        public void onHideStep(int progress) {
                        }
                    });
                    hideSearchPanel();
                } else
                    onYearSelected(position);
            }
        });

        return v;
    }

    private void onYearSelected(int position) {
        // The value that getYear returns for the tapped row is what setRegionCode receives below.
        Integer regCode = adapter.getYear(position);

        // The arguments may lack car info, so a new CarInfo is made to hold the choice and carry
        // it to the next screen.
        if(carInfo == null){
            carInfo = new CarInfo();
        }
        carInfo.setRegionCode(regCode);

        // A car without a plate number goes on to the country step, which opens with
        // ScreenType.CAR and this car info. A car that already has a plate goes straight back to
        // editing.
        if(carInfo.getPlateNumber() == null){

            ESTApp.instance.authClient.loadCountries(new CountryListCallback() {
                @Override
                public void onLoaded(ArrayList<Country> countries) {
                    getEstActivity().showRegistrationStep(countries, CountrySelectFragment2.ScreenType.CAR, driverCar, carInfo, null, null, TransitionType.Next);
                }

                @Override
                public void onStart() {
                    // When the countries do not load, the stored value is kept and the user
                    // returns to car editing.
                    getEstActivity().showCarEdit(driverCar, carInfo, TransitionType.Back);
                }
            });
        }
        else getEstActivity().showCarEdit(driverCar, carInfo, TransitionType.Back);

    }

    /**
     * With no arguments, both fields stay null, and onYearSelected then creates the car info.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            driverCar = args.getParcelable("driverCar");
            carInfo = args.getParcelable("carInfo");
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
        return new CarYearFragment();
    }

    @Override
    public void navigateBack() {
        // Back leaves without a choice, but carInfo may still be null here if no arguments were
        // given.
        hideSearchPanel();
        getEstActivity().showCarEdit(driverCar, carInfo, TransitionType.Back);
    }

    @Override
    public boolean isSideMenuEnabled() {
        return false;
    }
}
