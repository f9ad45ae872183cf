/*
 * Shows a list of areas from the driver's tariff cache and passes the chosen area's id to the
 * parent fragment. onCreateView builds the list and adapter and fills it once through
 * refreshAreas. handleMessage fills it again when message code 14 or 15 arrives. A tap reads the
 * area id from the row's view holder tag and hands it to the parent's loadOrder, so the parent
 * must be an FTaxometr.
 */
package app.driver.frag;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.driver.common.DiscretListView;
import est.driver.items.AreaAdapter;
import est.driver.json.ReferenceAreaRequest;
import est.driver.plus.R;
import est.driver.user.Driver;

import java.util.ArrayList;

public class AreaFragment extends BaseFragment
{
	DiscretListView areaList;
	AreaAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.nf_select_area, container, false);

		areaList = (DiscretListView) v.findViewById(R.id.dlvAreaList);
		areaList.setClickable(true);
		areaList.autoReturnDelay = 15;

		adapter = new AreaAdapter(inflater, getUserSession());
		areaList.setAdapter(adapter);
		areaList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The id comes from the AreaHolder stored as the row view's tag, not from the
				// position or id arguments.
				AreaAdapter.AreaHolder vh = (AreaAdapter.AreaHolder) view.getTag();
				onAreaSelected(vh.areaId);
			}
		});

		refreshAreas();
		return v;
	}

	@Override
	public CharSequence getTitle()
	{
		return getString(R.string.taxo_slide_region);
	}

	/**
	 * Does nothing without a user session. A null or empty group list is replaced with a new empty
	 * list, so the adapter never receives null.
	 */
	void refreshAreas()
	{
		Driver driver = getUserSession();
		if (driver == null) return;

		ArrayList<ReferenceAreaRequest> areas = driver.tariffCache.getGroupsOfType2();
		if (areas == null || areas.size() == 0)
		{
			adapter.setAreas(new ArrayList<ReferenceAreaRequest>());
		} else
		{
			adapter.setAreas(areas);
		}
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 14:
			case 15:
				refreshAreas();
				break;

			default:
				break;
		}
		super.handleMessage(msg);
	}

	void onAreaSelected(long areaId)
	{
		((FTaxometr) getParentFragment()).loadOrder(areaId);
	}
}
