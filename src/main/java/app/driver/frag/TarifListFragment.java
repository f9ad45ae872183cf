/*
 * Lists the user's tariffs and opens the editor for a tapped row. It passes the tariff id, or -1
 * for a row without a tariff so the editor creates a new one. The items are reloaded from the
 * tariff manager on every resume, so changes saved in the editor show when the list comes back.
 * Back leads to the settings pager or the cabinet, depending on how the list was reached.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.driver.common.DiscretListView;
import app.driver.common.TransitionType;
import est.driver.items.TarifAdapter;
import est.driver.plus.R;
import est.driver.user.Driver;

public class TarifListFragment extends BaseFragment {
	DiscretListView list;
	TarifAdapter adapter;
	
	private boolean fromSettings = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_bombtarif_list, container, false);
		list = (DiscretListView)view.findViewById(R.id.dlvList);
		list.setClickable(true);

		adapter = new TarifAdapter(inflater, getUser());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TarifAdapter.TarifViewHolder h = (TarifAdapter.TarifViewHolder)view.getTag();
				if (h.tarif != null) {
					getEstActivity().showTarifEdit(h.tarif.id, TransitionType.Standard);
				} else {
					getEstActivity().showTarifEdit(-1, TransitionType.Standard);
				}
			}
		});
		Bundle args = getArguments();
		if (args!=null) {
			// Read only when arguments exist; without them, back goes to the cabinet.
			fromSettings = args.getBoolean("wentFromSettings");
		}
		setupTitleBar(view, getString(R.string.actionbar_title_bombtariflist));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Driver d = getUser();
		if (d!=null) {
			adapter.setItems(d.tariffs.getTariffs());
		}
	}
	
	public TarifListFragment() {
		
	}
	
	@Override
	public BaseFragment newInstance() {
		return new TarifListFragment();
	}
	
	@Override
	public void navigateBack() {
		if (fromSettings) {
			getEstActivity().showSettingsPager(2, TransitionType.Back);
		} else {
			getEstActivity().showCabinet(TransitionType.Back);
		
		}
	}

	@Override
	public BaseFragment createInstance() {
		return null;
	}

}
