/*
 * Lets the user pick a car brand while editing a car, from a brand list passed in the arguments
 * along with the car and its current info. The list is sorted by English name and filtered from
 * the search bar, and a tap waits for the search panel to close before acting. Picking a brand
 * clears the model line and the model. A new brand loads all model lines, keeps those of that
 * brand and opens the model line step, while the same brand returns to the car editor. Back always
 * returns to the editor with the current info.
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

import est.auth.Responses.CarBrand;
import est.auth.Responses.CarInfo;
import est.auth.Responses.CarModel;
import est.auth.Responses.CarModelLine;
import est.auth.callbacks.CarModelLineListCallback;
import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.items.CarBrandAdapter;
import est.driver.json.DriverCar;
import est.driver.plus.R;
import est.driver.utils.FontProvider;
import est.gui.callbacks.GuiCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/*
 * BrandSelectFragment.
 *
 * Reads its arguments:
 * 1) DriverCar driverCar
 * 2) CarInfo carInfo
 * 3) ArrayList<CarBrand> carBrands
 *
 */
public class BrandSelectFragment extends BaseFragment {

    ListView listView;
    CarBrandAdapter adapter;

    private DriverCar driverCar;
    private CarInfo carInfo;

    /**
     * Replaced by the "carBrands" list in readArguments.
     */
    ArrayList<CarBrand> brands = new ArrayList<>();

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View V = inflater.inflate(R.layout.f_select_brand, container, false);
        this.setupSearchBar(V, "МАРКА", "ПОИСК", new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The adapter is created further down in this method; the watcher only fires once
                // the user types, by which time the adapter exists.
                adapter.getFilter().filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        listView = (ListView) V.findViewById(R.id.listView);
        Typeface pfSquareSansProLight = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);

        // Must run before the sort and the adapter, which both use the brands from the arguments.
        this.readArguments();

        // Sorts by English name with String.compareTo, which is case-sensitive. For example,
        // "audi" lands after "Volvo" because lowercase letters have higher code points.
        Collections.sort(brands, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareBrands((CarBrand) o1, (CarBrand) o2);
            }
            public int compareBrands(CarBrand b1, CarBrand b2) {
                return b1.getBrandEnglishName().compareTo(b2.getBrandEnglishName());
            }
        });

        adapter = new CarBrandAdapter(getEstActivity(), brands, pfSquareSansProLight);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // While the search panel is open, the choice is deferred to its onHidden callback
                // and the panel is hidden, so the next screen opens only after the panel has
                // closed.
                if (ESTApp.instance.uiController.isPanelShown()) {
                    ESTApp.instance.uiController.setGuiCallback(new GuiCallback() {
                        @Override
                        public void onHidden() {
                            chooseBrand(position);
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
                    chooseBrand(position);
                }
            }
        });

        return V;
    }

    private void chooseBrand(int position){
        CarBrand brand = adapter.getBrand(position);
        // Editing a car that has no info yet starts from an empty CarInfo.
        if (carInfo == null)
            carInfo = new CarInfo();

        // This compares references: only a different brand object counts as changed, not one with
        // equal fields.
        boolean changed = (brand != carInfo.getBrand());

        // The model line and model are cleared in both branches, so returning with the same brand
        // also drops them.
        carInfo.setBrand(brand);
        carInfo.setModelLine((CarModelLine) null);
        carInfo.setModel((CarModel) null);

        if(changed) {
            CarModelLineListCallback cb = new CarModelLineListCallback() {
                @Override
                public void onLoaded(ArrayList<CarModelLine> carModelLines) {
                    ArrayList<CarModelLine> l = new ArrayList<CarModelLine>();
                    for (CarModelLine x : carModelLines ) {
                        // carInfo already holds the chosen brand here, so this keeps only the
                        // lines whose brand id matches it.
                        if( x.getBrandId().equals(carInfo.getBrand().getBrandId()) )
                        {
                            l.add(x);
                        }
                    }
                    // When no line matches, the user stays on this screen and sees a toast.
                    if( l.size() > 0 )
                        getEstActivity().showCarModelLines(l, driverCar, carInfo, TransitionType.Standard);
                    else
                        Toast.makeText(getEstActivity(), "no modelLines for this brand", Toast.LENGTH_SHORT).show();
                };
                @Override
                public void onStart() {
                    Toast.makeText(getEstActivity(), "onGetCarModelLineListFailure", Toast.LENGTH_SHORT).show();
                };
            };

            ESTApp.instance.authClient.loadCarModelLines(cb, true);
        }
        else {
            getEstActivity().showCarEdit(driverCar, carInfo, TransitionType.Back);
        }
    }

    /**
     * Missing arguments leave all three fields as they were.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            driverCar = args.getParcelable("driverCar");
            carInfo = args.getParcelable("carInfo");
            brands = args.getParcelableArrayList("carBrands");
        }
    }

    @Override
    public BaseFragment newInstance() {
        return new BrandSelectFragment();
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
