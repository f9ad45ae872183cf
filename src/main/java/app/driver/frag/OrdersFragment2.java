/*
 * Shows the driver's order list and opens an order card in the parent FTaxometr when a row is
 * tapped. The list asks the order queue for display type 3 while a dispatch is pending, and type 1
 * otherwise. refreshOrders runs when the view is created and on message codes 6 and 7.
 */
package app.driver.frag;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.driver.common.DiscretListView;
import est.driver.items.OrdersAdapter;
import est.driver.plus.R;
import est.driver.user.Driver;

public class OrdersFragment2 extends BaseFragment
{
	DiscretListView orderList;
	OrdersAdapter adapter;

	// whether the list currently shows the active order list
	boolean hasOrders = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.nf_orders_list, container, false);

		orderList = (DiscretListView) v.findViewById(R.id.dlvOrderList);
		orderList.setClickable(true);
		orderList.autoReturnDelay = 15;

		adapter = new OrdersAdapter(inflater, getUserSession(), orderList.stepHandler);
		orderList.setAdapter(adapter);
		orderList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The tapped order comes from the OrderViewHolder stored as the row's tag.
				OrdersAdapter.OrderViewHolder vh = (OrdersAdapter.OrderViewHolder) view.getTag();
				((FTaxometr) getParentFragment()).showOrderCard(vh.order);
			}
		});

		refreshOrders();
		return v;
	}

	@Override
	public CharSequence getTitle()
	{
		return getString(R.string.taxo_slide_orders);
	}

	void refreshOrders()
	{
		Driver driver = getUserSession();
		if (driver == null) return;

		boolean isActiveList = driver.orderQueue.hasPendingDispatch();
		// When the mode changes or the list is empty, the list is fully replaced. Otherwise new
		// orders are merged in, so the scroll position survives.
		if (isActiveList != hasOrders || adapter.orders.isEmpty())
		{
			// Storing the new mode means the next refresh in the same mode merges rather than
			// replaces.
			hasOrders = isActiveList;
			int displayType = hasOrders ? 3 : 1;
			adapter.setOrders(driver.orderQueue.getOrders(displayType));
		} else
		{
			orderList.ignoreScroll = true;
			int displayType = hasOrders ? 3 : 1;
			// mergeOrders returns the number of rows it added. Scrolling by that count keeps the
			// rows the driver was viewing on screen; for example, 2 new orders shift the list by 2
			// items.
			int nItems = adapter.mergeOrders(driver.orderQueue.getOrders(displayType));
			if (nItems > 0)
			{
				orderList.scrollByItems(nItems);
				orderList.requestTopReset();
			}
		}
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 6:
			case 7:
				refreshOrders();
				break;

			default:
				break;
		}
	}
}
