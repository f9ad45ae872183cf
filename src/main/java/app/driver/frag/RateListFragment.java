/*
 * Rate list screen: a list view backed by RateAdapter and filled from the driver's route-state
 * records. The adapter is created in onCreateView, and the items are reloaded on every onResume,
 * so returning to the screen shows the current records. Back always leads to the cabinet.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.driver.common.DiscretListView;
import app.driver.common.TransitionType;
import est.driver.items.RateAdapter;
import est.driver.json.ReferenceRateRequest;
import est.driver.plus.R;
import est.driver.user.Driver;

import java.util.LinkedList;

/**
 * Список тарифов
 */
public class RateListFragment extends BaseFragment {

    DiscretListView listView;

    RateAdapter rateAdapter;

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public BaseFragment newInstance() {
        return new RateListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.f_ratelist, container, false);

        // Список
        listView = (DiscretListView) view.findViewById(R.id.dlvList);
        listView.setClickable(true);
        // The adapter is built with the driver current at creation, which may be null.
        rateAdapter = new RateAdapter(inflater, getUser());
        listView.setAdapter(rateAdapter);

        setupTitleBar(view, getString(R.string.actionbar_title_inforates));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshRates();
    }

    /**
     * Обновить список тарифов
     */
    void refreshRates() {
        Driver user = getUser();
        if(user==null) return;
        // The records list is handed to the adapter as is; refreshRates runs from onResume, after
        // onCreateView has created the adapter.
        LinkedList<ReferenceRateRequest> rates = user.routeState.getRecords();
        rateAdapter.setItems(rates);
    }

    @Override
    public void navigateBack() {
        getEstActivity().showCabinet(TransitionType.Back);
    }
}
