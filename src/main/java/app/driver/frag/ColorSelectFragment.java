/*
 * Lets the user pick a car color while editing a car, from colors passed in the arguments along
 * with the car and its info. Colors are sorted by name and filtered from the search bar, and a tap
 * waits for the search panel to close before acting. The chosen color is written into the car
 * info. If the info has no region code, countries are loaded and the registration step opens;
 * otherwise the user returns to the car editor. Back returns to the editor with whatever info has
 * been set so far.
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

import est.auth.Responses.CarColor;
import est.auth.Responses.CarInfo;
import est.auth.Responses.Country;
import est.auth.callbacks.CountryListCallback;
import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.items.CarColorAdapter;
import est.driver.json.DriverCar;
import est.driver.plus.R;
import est.driver.utils.FontProvider;
import est.gui.callbacks.GuiCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ColorSelectFragment extends BaseFragment {


    ListView listView;
    CarColorAdapter adapter;

    private DriverCar driverCar;
    private CarInfo carInfo;

    /**
     * Replaced by the "carColors" list in readArguments.
     */
    ArrayList<CarColor> colors = new ArrayList<>();

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View V = inflater.inflate(R.layout.f_select_color, container, false);
        this.setupSearchBar(V, "ЦВЕТ", "ПОИСК", new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The watcher only fires on typing, after the adapter below has been created.
                adapter.getFilter().filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        listView = (ListView) V.findViewById(R.id.listView);
        Typeface pfSquareSansProLight = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);

        // Must come before the sort and the adapter, which use the colors from the arguments.
        this.readArguments();

        // Orders by color name with case-sensitive String comparison; equal names keep their order
        // because Collections.sort is stable.
        Collections.sort(colors, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareColors((CarColor) o1, (CarColor) o2);
            }
            public int compareColors(CarColor c1, CarColor c2) {
                return c1.getColorName().compareTo(c2.getColorName());
            }
        });

        adapter = new CarColorAdapter(getEstActivity(), colors, pfSquareSansProLight);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, final int position, long l) {
                // While the search panel is open, the choice runs from onHidden after the panel is
                // hidden, so navigation waits for the panel to close.
                if (ESTApp.instance.uiController.isPanelShown()) {
                    ESTApp.instance.uiController.setGuiCallback(new GuiCallback() {
                        @Override
                        public void onHidden() {
                            chooseColor(position);
                        }

                        @Override
                        public void onShow() {

                        }

                        @Override
                        public void onShowStep(int i) {

                        }

                        @Override
                        public void onHide() {

                        }

                        @Override
                        public void onHideStep(int i) {

                        }
                    });
                    hideSearchPanel();
                } else {
                    chooseColor(position);
                }
            }
        });

        return V;
    }

    private void chooseColor(int position){
        CarColor color = adapter.getColor(position);

        // Unlike the brand step, no CarInfo is created here, so carInfo must come from the
        // arguments.
        carInfo.setColor(color);

        // A missing region code leads to region selection first; otherwise the user returns to the
        // editor.
        // The registration step lists the countries, so they are loaded first, as the year step does.
        if( carInfo.getRegionCode() == null )
            ESTApp.instance.authClient.loadCountries(new CountryListCallback() {
                @Override
                public void onLoaded(ArrayList<Country> countries) {
                    // The car and the updated info travel on to the registration step, together
                    // with the CAR screen type.
                    getEstActivity().showRegistrationStep(countries, CountrySelectFragment2.ScreenType.CAR, driverCar, carInfo, null, null, TransitionType.Standard);
                }

                @Override
                public void onStart() {
                    // onStart also returns to the editor, carrying the color already set.
                    getEstActivity().showCarEdit(driverCar, carInfo, TransitionType.Back);
                }
            });
        else
            getEstActivity().showCarEdit(driverCar, carInfo, TransitionType.Back);

    }

    /**
     * Missing arguments leave the fields unchanged.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            driverCar = args.getParcelable("driverCar");
            carInfo = args.getParcelable("carInfo");
            colors = args.getParcelableArrayList("carColors");
        }
    }

    @Override
    public BaseFragment newInstance() {
        return new ColorSelectFragment();
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public boolean isSideMenuEnabled() {
        return false;
    }

    @Override
    public void navigateBack() {
        this.hideSearchPanel();
        getEstActivity().showCarEdit(driverCar, carInfo, TransitionType.Back);
    }
}
