/*
 * Shows a searchable, name-sorted list of car model lines from the fragment arguments and lets the
 * driver pick one for the car being edited. onCreateView reads the driver car, car info and list
 * before it sorts the list and builds the adapter, so the sort and the adapter both use the list
 * that was passed in. A tap reaches onModelLineSelected, which is put off until the UI controller
 * finishes hiding if it is busy. Picking a different model line clears the model, loads the car
 * models and keeps only those for that line before model selection opens. Picking the same line
 * goes straight back to car editing.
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
import est.auth.Responses.CarModel;
import est.auth.Responses.CarModelLine;
import est.auth.callbacks.CarModelListCallback;
import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.items.ModelLineAdapter;
import est.driver.json.DriverCar;
import est.driver.plus.R;
import est.driver.utils.FontProvider;
import est.gui.callbacks.GuiCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CarModelLineFragment extends BaseFragment {

    ListView listView;


    /**
     * Created in onCreateView, and both the search filter and the click handler read it, so
     * neither works before onCreateView has run.
     */
    ModelLineAdapter adapter;


    private CarInfo carInfo;
    private DriverCar driverCar;

    /**
     * The empty list here is only a starting value: readArguments replaces it with the argument
     * list, and the adapter is built on whatever list is held at that point.
     */
    ArrayList<CarModelLine> carModelLines = new ArrayList<CarModelLine>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.f_select_modelline, container, false);

        setupSearchBar(v, "МОДЕЛЬ", "ПОИСК", new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change filters the adapter again by the whole current search text, not
                // only by the characters just typed.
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


        // Must run before the sort and the adapter setup, because both of them use the list it
        // loads.
        readArguments();

        // Sorts the list in place by the compareTo order of the model line names, so the adapter
        // receives the rows already ordered.
        Collections.sort(carModelLines, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareModelLines((CarModelLine) lhs, (CarModelLine) rhs);
            }

            public int compareModelLines(CarModelLine item, CarModelLine item1) {
                return item.getModelLineName().compareTo(item1.getModelLineName());
            }


        });

        adapter = new ModelLineAdapter(getEstActivity(), carModelLines, typeface);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // When the UI controller is busy, a callback is queued instead, and its onHidden
                // runs the selection once hiding finishes. The search panel is then hidden. The
                // other four callback methods are left empty on purpose. When the controller is
                // not busy, the selection runs at once.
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
                            onModelLineSelected(position);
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
                    onModelLineSelected(position);
            }
        });

        return v;
    }

    private void onModelLineSelected(int position) {
        boolean modelLineChanged = false;
        // The row is looked up through the adapter using the position that the list view reported.
        CarModelLine carModelLine = adapter.getModelLine(position);

        // The comparison is by reference, so the line counts as changed unless the adapter returns
        // the very object that carInfo already holds.
        if (carModelLine != carInfo.getModelLine()) modelLineChanged = true;

        carInfo.setModelLine(carModelLine);
        // The model is cleared on every pick, including when the current line is picked again, so
        // carInfo goes back to car editing without a model in that case too.
        carInfo.setModel((CarModel)null);

        if (modelLineChanged) {
            // Loads the car models and keeps those whose model line id equals the chosen line's
            // id. For example, if 3 of 40 loaded models match, model selection opens with those 3.
            // If none match, only a toast appears and this screen stays open.
            ESTApp.instance.authClient.loadCarModels(new CarModelListCallback() {
                @Override
                public void onLoaded(ArrayList<CarModel> carModelList) {

                    ArrayList<CarModel> carModelLineFilterList = new ArrayList<>();

                    for(CarModel carModel : carModelList) {
                        if(carModel.getModelLineId().equals(carInfo.getModelLine().getModelLineId())) {
                            carModelLineFilterList.add(carModel);
                        }
                    }

                    if(carModelLineFilterList.size() > 0)
                        getEstActivity().showModelSelect(carModelLineFilterList, driverCar, carInfo, TransitionType.Standard);
                    else
                        Toast.makeText(getEstActivity(), "no models for this modelLines", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onStart() {
                    Toast.makeText(getEstActivity(), "onGetCarModelListFailure", Toast.LENGTH_SHORT).show();
                }
            }, true);

        } else getEstActivity().showCarEdit(driverCar, carInfo, TransitionType.Back);
    }

    /**
     * Without arguments, driverCar and carInfo stay null and the list stays empty.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            driverCar = args.getParcelable("driverCar");
            carInfo = args.getParcelable("carInfo");
            carModelLines = args.getParcelableArrayList("carModelLines");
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
        return new CarModelLineFragment();
    }

    @Override
    public void navigateBack() {
        hideSearchPanel();
        getEstActivity().showCarEdit(driverCar, carInfo, TransitionType.Back);
    }

    @Override
    public boolean isSideMenuEnabled() {
        return false;
    }
}
