/*
 * Lets the user pick a car model while editing a car, from models passed in the arguments along
 * with the car and its info. Models are sorted by name and filtered from the search bar, and a tap
 * waits for the search panel to close. The chosen model is written into the car info. If there is
 * no color yet, all colors are loaded and the color step opens when any exist; otherwise the user
 * returns to the car editor. Back returns to the editor with the current info.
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

import est.auth.Responses.CarColor;
import est.auth.Responses.CarInfo;
import est.auth.Responses.CarModel;
import est.auth.callbacks.CarColorListCallback;
import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.items.CarModelAdapter;
import est.driver.json.DriverCar;
import est.driver.plus.R;
import est.driver.utils.FontProvider;
import est.gui.callbacks.GuiCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ModelSelectFragment extends BaseFragment  {


    ListView listView;
    CarModelAdapter adapter;

    private DriverCar driverCar;
    private CarInfo carInfo;

    /**
     * Replaced by the "carModels" list in readArguments.
     */
    ArrayList<CarModel> models = new ArrayList<>();

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View V = inflater.inflate(R.layout.f_select_model, container, false);
        this.setupSearchBar(V, "МОДИФИКАЦИЯ", "ПОИСК", new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only fires once the user types, after the adapter below exists.
                adapter.getFilter().filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        listView = (ListView) V.findViewById(R.id.listView);
        Typeface pfSquareSansProLight = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);

        // Runs before the sort and the adapter so that both see the models from the arguments.
        this.readArguments();

        // Case-sensitive ordering by model name. For example, "A4" sorts before "a3" because
        // uppercase letters come first under String.compareTo.
        Collections.sort(models, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareModels((CarModel) o1, (CarModel) o2);
            }
            public int compareModels(CarModel m1, CarModel m2) {
                return m1.getModelName().compareTo(m2.getModelName());
            }
        });

        adapter = new CarModelAdapter(getEstActivity(), models, pfSquareSansProLight);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, final int position, long l) {
                // While the search panel is open, chooseModel is deferred to onHidden and runs
                // after the panel closes.
                if (ESTApp.instance.uiController.isPanelShown()) {
                    ESTApp.instance.uiController.setGuiCallback(new GuiCallback() {
                        @Override
                        public void onHidden() {
                            chooseModel(position);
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
                    chooseModel(position);
                }
            }
        });

        return V;
    }

    private void chooseModel(int position){
        // The position comes from the list click and is read back through the adapter.
        CarModel model = adapter.modelAt(position);

        // carInfo must have come from the arguments, since no CarInfo is created here.
        carInfo.setModel(model);

        // Color is only asked for when missing, so a car that already has a color goes straight
        // back to the editor.
        if( carInfo.getColor() == null ) {

            CarColorListCallback cb = new CarColorListCallback() {

                @Override
                public void onLoaded(ArrayList<CarColor> carColors) {
                    // A null or empty color list keeps the user on this screen with a toast.
                    if( (carColors != null) && (carColors.size() > 0) )
                        getEstActivity().showColorSelect(carColors, driverCar, carInfo, TransitionType.Standard);
                    else
                        Toast.makeText(getEstActivity(), "have no colors", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onStart() {
                    Toast.makeText(getEstActivity(), "onGetCarColorListFailure", Toast.LENGTH_SHORT).show();
                }
            };

            ESTApp.instance.authClient.loadCarColors(cb, true);
        }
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
            models = args.getParcelableArrayList("carModels");
        }
    }

    @Override
    public BaseFragment newInstance() {
        return new ModelSelectFragment();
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
        // Changes made here, such as the chosen model, travel back to the editor in carInfo.
        getEstActivity().showCarEdit(driverCar, carInfo, TransitionType.Back);
    }
}
