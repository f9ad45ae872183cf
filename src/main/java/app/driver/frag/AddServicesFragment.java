/*
 * Shows the car's service options as a multiple-choice list, checked where the quantity is above
 * zero. A tap sets that option's quantity to 1 or 0 to match the new check state, marks a
 * confirmation as pending and sends the whole option list. A failed request or a result with getOk
 * 0 puts back both the quantity and the check mark. The car and car info from the arguments are
 * used only to return to the car edit screen.
 */
package app.driver.frag;

import est.driver.ESTApp;
import est.driver.frag.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import est.auth.Responses.CarInfo;
import app.driver.common.ResponseCallback;
import app.driver.common.TransitionType;
import est.driver.json.CommandResult;
import est.driver.json.DriverCar;
import est.driver.json.SetAddServicesRequest;
import est.driver.model.ServiceOption;
import est.driver.plus.R;
import est.driver.utils.AcronymDictionary;

import java.util.ArrayList;

/**
 * The car's additional services, as the server's add-services message listed them; a tap switches
 * one on or off and sends the whole set with set-add-services.
 */
public class AddServicesFragment extends BaseFragment {

    /**
     * Read from the arguments and used only by navigateBack.
     */
    private DriverCar driverCar;
    private CarInfo carInfo;
    private ArrayList<ServiceOption> options;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_add_services, container, false);
        setupItalicTitleBar(v, "ДОПОЛНИТЕЛЬНЫЕ УСЛУГИ");

        Bundle args = getArguments();
        if (args != null) {
            driverCar = args.getParcelable("driverCar");
            carInfo = args.getParcelable("carInfo");
        }
        // A null list becomes an empty one, so the list view shows no rows and the loops below do
        // nothing.
        options = getUser().addressList.getAddresses();
        if (options == null) {
            options = new ArrayList<>();
        }

        // Names are added in the same order as options, so a list position is also an index into
        // options.
        ArrayList<String> names = new ArrayList<>();
        for (ServiceOption option : options) {
            names.add(AcronymDictionary.resolveName(option.code));
        }
        final ListView listView = (ListView) v.findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(getEstActivity(), android.R.layout.simple_list_item_multiple_choice, names));
        // Only zero counts as off. A quantity of 2 shows checked, but toggling it off and on sends
        // 1, not 2.
        for (int i = 0; i < options.size(); i++) {
            listView.setItemChecked(i, options.get(i).quantity > 0);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final ServiceOption option = options.get(position);
                final int previous = option.quantity;
                // In multiple-choice mode the ListView has already flipped the check before
                // calling this listener, so isItemChecked gives the new state.
                option.quantity = listView.isItemChecked(position) ? 1 : 0;
                // Set before the request is sent, and this screen does not clear it on failure.
                ESTApp.instance.user.confirmation.pending = true;
                // The whole options list goes out, with the changed option already updated in it,
                // not just the one that changed.
                sendRequest(new SetAddServicesRequest(options), new ResponseCallback() {
                    @Override
                    public void onFailure() {
                        undo();
                    }

                    @Override
                    public void onResponse(CommandResult result) {
                        // A getOk of 0 counts as a refusal: the change is undone first and the
                        // result is then passed to handleResponse.
                        if (result.getOk() == 0) {
                            undo();
                            handleResponse(result);
                        }
                    }

                    // Uses the captured previous quantity and position to restore both the model
                    // and the check mark, so the list and options still agree afterwards.
                    private void undo() {
                        option.quantity = previous;
                        listView.setItemChecked(position, previous > 0);
                    }
                });
            }
        });
        return v;
    }

    @Override
    public BaseFragment newInstance() {
        return new AddServicesFragment();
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
        // Goes back to the car edit screen with the same car and car info that this screen was
        // given.
        getEstActivity().showCarEdit(driverCar, carInfo, TransitionType.Back);
    }
}
