/*
 * Feeds the order list and animates the removal of orders that drop out of a new batch. setOrders
 * replaces everything, while mergeOrders updates orders matched by service id, inserts new ones at
 * the top and starts a countdown in the parallel countdowns list for each order missing from the
 * batch. tickHandler lowers running countdowns every 100 ms; getView uses each value as the row
 * height so the row shrinks, and at zero the order is removed and the UI handler gets message 0
 * with its index. The UI handler gets message 1 after each change. orders and countdowns must stay
 * the same length and index-aligned.
 */
package est.driver.items;

import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.driver.common.HeaderTextView;
import app.driver.common.RotatedTextView;
import app.driver.common.Values;
import est.driver.json.DriverCostConfig;
import est.driver.json.OrderRequest;
import est.driver.json.PdaAddress;
import est.driver.plus.R;
import est.driver.user.Currency;
import est.driver.user.Driver;
import est.driver.user.GraphicSettings;
import est.driver.utils.AcronymDictionary;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Set;

public class OrdersAdapter  extends BaseAdapter {

	/**
	 * Caches one row's views for reuse; order holds the order last bound, or null for the blank
	 * trailing row or when the session is gone.
	 */
	public static class OrderViewHolder {
		public TextView tvIcon;
		public ImageView oli_iv_icon, ivTimeTo;
		public HeaderTextView htvAdr1;
		public TextView oli_tv_adr2, oli_tv_adr3, tvTimeTo, tvTimeH, tvTimeToH, tvTimeToM;
		public OrderRequest order;
		public ImageView ivSignTrade, ivStar1, ivStar2, ivStar3, ivSignBeznal, ivSignZagorod;
		public ImageView ivDop1, ivDop2, ivDop3;
		public RotatedTextView rtvSignZagorod;
		public RotatedTextView rtvSignTrade;
		public RotatedTextView rtvSignBeznal;
		public HeaderTextView htvDopDist, htvDopSumm, htvDopSummRLeft, htvDopSummRRight, htvDopDistKm;
		public LinearLayout llAdrTo2, llDopInfo, llAddServicesIcons;
		public FrameLayout flOrder, flPreOrder;
	};
	
	public ArrayList<OrderRequest> orders = new ArrayList<OrderRequest>();
	/**
	 * One entry per order at the same index: -1 means the row shows normally, a positive value is
	 * the remaining row height in pixels during a collapse, and 0 means the order is removed on
	 * the next tick.
	 */
	public ArrayList<Integer> countdowns = new ArrayList<Integer>();
	
	/**
	 * Weak references, so the adapter does not keep the session or UI handler alive; each reader
	 * skips its work once they have been collected.
	 */
	private WeakReference<Driver> sessionRef;
	WeakReference<Handler> uiHandlerRef;
	
	/**
	 * Display mode read by getView and sortOrders: 1 allows the distance and sum block, 2 enables
	 * sorting by time left, and any value above 1 hides ivDop1 and ivDop2.
	 */
	public int mode;
	
	public OrdersAdapter(LayoutInflater inflater, Driver session, Handler uiHandler)
	{
		this.sessionRef = new WeakReference<Driver>(session);
		this.uiHandlerRef = new WeakReference<Handler>(uiHandler);
		mode = 0;
	}

	public void setOrders(ArrayList<OrderRequest> ords)
	{
		// Both lists are rebuilt together so they stay the same length, and every entry restarts
		// at -1, which drops any collapse in progress.
		orders.clear();
		orders.addAll(ords);
		
		countdowns.clear();
		int n = orders.size();
		for (int i = 0; i < n; i++)
			countdowns.add(-1);

		// Signals the UI handler with what 1; nothing is sent once the handler has been collected.
		Handler uiHandler = uiHandlerRef.get();
		if (uiHandler != null)
			uiHandler.sendEmptyMessage(1);
		
		notifyDataSetChanged();	
	}
	
	/**
	 * Merges a fresh batch and returns how many orders were new. Orders absent from the batch are
	 * only marked for collapse here; matched ones are replaced in place. Example: old [A, B] and
	 * new [B, C] marks A with 1000, replaces B, inserts C at index 0 giving [C, A, B], and returns
	 * 1.
	 */
	public int mergeOrders(ArrayList<OrderRequest> ordersNew)
	{
		int added = 0;
		boolean tickNeeded = false;
		
		// all orders that not in ordersNew must be removed
		int i = 0;
		for (OrderRequest ordOld : orders) {
			// inside this loop ordersNew must not by changed!
			int idxNew = Values.indexOfId(ordersNew, ordOld.getServiceId());
			if (idxNew == -1)
			{ // need to delete order
				// Only a stopped countdown is started, so a row already shrinking keeps its
				// current height instead of jumping back to 1000.
				if (countdowns.get(i) == -1) { // countdown was not started 
					countdowns.set(i, 1000);
					tickNeeded = true;
				}
			}
			i++;
		}
		
		
		for (OrderRequest ordNew : ordersNew) {
			int idxOld = Values.indexOfId(orders, ordNew.getServiceId());
			// An order that reappears while collapsing is restored to full height by resetting its
			// countdown to -1.
			if (idxOld >= 0) { // updated order
				orders.set(idxOld, ordNew);
				countdowns.set(idxOld, -1);
			}
			else
			{ // new order
				// countdowns gets a -1 at the same index to stay aligned; because orders grows
				// here, a repeated id later in the batch replaces this entry instead of adding
				// another.
				orders.add(0, ordNew);
				countdowns.add(0, -1);
				added++;
			}
		}
		
		// Runs after both passes so that sorting carries the countdown marks along with their
		// orders.
		sortOrders();
		
		Handler uiHandler = uiHandlerRef.get();
		if (uiHandler != null)
			uiHandler.sendEmptyMessage(1);
		
		notifyDataSetChanged();
		
		// The tick loop is started only when at least one new countdown began in this merge.
		if (tickNeeded)
			tickHandler.sendEmptyMessage(0);
		
		return added;
	}
	
	public void refresh()
	{
		notifyDataSetChanged();
	}
	
	
	/**
	 * Sorts by getTripTimeLeft ascending, only in mode 2 and only while the session is alive. It
	 * repeats bubble passes until a pass makes no swap, swapping countdowns alongside so each
	 * countdown stays with its order; equal times are not swapped, so their relative order is
	 * kept.
	 */
	void sortOrders()		
	{		
		Driver session = sessionRef.get();
		if (session == null)
			return;
		
		if (mode != 2)
			return;
		
		int n = orders.size();
		if (n < 2)
			return;
		
		boolean repeat = true;
		while (repeat) {
			repeat = false;
			for (int i = 0; i < n - 1; i++) {
				if (orders.get(i).getTripTimeLeft(session) > orders.get(i+1).getTripTimeLeft(session))
				{
					OrderRequest or = orders.get(i);
					orders.set(i, orders.get(i+1));
					orders.set(i+1, or);
					
					Integer c = countdowns.get(i);
					countdowns.set(i, countdowns.get(i+1));
					countdowns.set(i+1, c);
					
					repeat = true;
				}
			}
		}
	}
	
	/*
    // ListAdapter
	*/
	@Override
    public int getCount() {
		if (orders == null)
			return 0;
		return orders.size() + 1; // +1 for an empty trailing row
	}

	@Override
    public Object getItem(int position) {
		// Positions at or beyond the end, including the blank trailing row, return null, which
		// getView draws as an invisible row.
		if (position >= orders.size())
			return null;
		return orders.get(position);
	}

	@Override
    public long getItemId(int position) {
		return position;
	}

	
	
	
	
    /**
     * Binds one order row. It reuses or builds the holder, resets the row height, fills the
     * pickup, pre-order time, destination, tariff icon, signs, stars and service icons, and
     * finally applies the collapse height from countdowns. Most fields are set in both directions
     * because a recycled row may still carry another order's state.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
  	
    	// Because we use a ViewHolder, we only need to inflate a new View when the
        // view being passed to us is not already initialized.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        OrderViewHolder holder = null; 
        
        if (view == null) {
            view = inflater.inflate(R.layout.orderslistitem, parent, false);
            
    		
    		holder = new OrderViewHolder();
    		holder.flOrder = (FrameLayout)view.findViewById(R.id.flOrder);
    		holder.oli_iv_icon = (ImageView)view.findViewById(R.id.oli_iv_icon);
    		holder.tvIcon = (TextView)view.findViewById(R.id.tvIcon);
            
    		// 1 string
    		holder.htvAdr1 = (HeaderTextView)view.findViewById(R.id.htvAdr1);
    		
    		// 2 strings
            holder.oli_tv_adr2 = (TextView)view.findViewById(R.id.oli_tv_adr2);
    		
            // 3 strings
            holder.oli_tv_adr3 = (TextView)view.findViewById(R.id.oli_tv_adr3);
    		
            // pre order
    		holder.flPreOrder = (FrameLayout)view.findViewById(R.id.flPreOrder);
    		holder.tvTimeTo = (TextView)view.findViewById(R.id.tvTimeTo);
    		holder.tvTimeH = (TextView)view.findViewById(R.id.tvTimeH);
    		holder.tvTimeToH = (TextView)view.findViewById(R.id.tvTimeToH);
    		holder.tvTimeToM = (TextView)view.findViewById(R.id.tvTimeToM);
    		holder.ivTimeTo = (ImageView)view.findViewById(R.id.ivTimeTo);
    		
    		// signs
    		holder.ivSignBeznal = (ImageView)view.findViewById(R.id.ivSignBeznal);
    		holder.ivSignTrade = (ImageView)view.findViewById(R.id.ivSignTrade);
    		holder.ivSignZagorod = (ImageView)view.findViewById(R.id.ivSignZagorod);

    		// stars
    		holder.ivStar1 = (ImageView)view.findViewById(R.id.ivStar1);
    		holder.ivStar2 = (ImageView)view.findViewById(R.id.ivStar2);
    		holder.ivStar3 = (ImageView)view.findViewById(R.id.ivStar3);

    		// Addresatas
    		holder.llAdrTo2 = (LinearLayout)view.findViewById(R.id.llAdrTo2);
            

    		// DopInfo
    		holder.llDopInfo = (LinearLayout)view.findViewById(R.id.llDopInfo);
    		
    		holder.htvDopDist = (HeaderTextView)view.findViewById(R.id.htvDopDist);
    		holder.htvDopSumm = (HeaderTextView)view.findViewById(R.id.htvDopSumm);
    		holder.htvDopSummRLeft = (HeaderTextView)view.findViewById(R.id.htvDopSummRLeft);
    		holder.htvDopSummRRight = (HeaderTextView)view.findViewById(R.id.htvDopSummRRight);
    		holder.htvDopDistKm = (HeaderTextView)view.findViewById(R.id.htvDopDistKm);
            
    		holder.ivDop1 = (ImageView)view.findViewById(R.id.ivDop1);
    		holder.ivDop2 = (ImageView)view.findViewById(R.id.ivDop2);
    		holder.ivDop3 = (ImageView)view.findViewById(R.id.ivDop3);
            

            holder.llAddServicesIcons = (LinearLayout)view.findViewById(R.id.llAddServicesIcons);
            
    		view.setTag(holder);
    		
			// The rotated labels are tilted once, when the row is created; recycled rows keep that
			// rotation.
			holder.rtvSignZagorod = (RotatedTextView)view.findViewById(R.id.rtvSignZagorod);
			holder.rtvSignZagorod.setRotat(-45);
			holder.rtvSignTrade = (RotatedTextView)view.findViewById(R.id.rtvSignTrade);
			holder.rtvSignTrade.setRotat(-45);
			holder.rtvSignBeznal = (RotatedTextView)view.findViewById(R.id.rtvSignBeznal);
			holder.rtvSignBeznal.setRotat(-45);
        }
        else
        {
        	holder = (OrderViewHolder)view.getTag();
        }
         
        // A recycled view may carry a collapse height from another order, so the height goes back
        // to WRAP_CONTENT before binding; it is overridden below only while a countdown runs.
        ViewGroup.LayoutParams flp = holder.flOrder.getLayoutParams();
		flp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		holder.flOrder.setLayoutParams(flp);
		
		
        Driver session = sessionRef.get();
        OrderRequest order = (OrderRequest)getItem(position);
        // The trailing row, and any row bound after the session is gone, stays in the layout but
        // invisible, with holder.order cleared.
        if ((order == null) || (session == null)) {
        	view.setVisibility(View.INVISIBLE);
        	holder.order = null;
        	return view;
        }

        view.setVisibility(View.VISIBLE);
        
        DriverCostConfig orderType = order.getDriverCostTotals();
        
        holder.order = order;

        
        // A fresh 1000 is capped to the row's current height so the collapse starts from its real
        // size, and the capped value is stored for the ticks. A 180-pixel row goes 1000 to 180; a
        // view not laid out yet has height 0 and caps to 0. -1 is never above a height, so it
        // passes unchanged.
        int countTo = countdowns.get(position);
        if (countTo > view.getHeight())
        {
        	countTo = view.getHeight();
        	countdowns.set(position, countTo);
        }
        
        
        // fill values
        PdaAddress fromAddr = order.getPickupAddress();
        if (fromAddr != null)
        {
        	holder.htvAdr1.setText(Values.nullToEmpty(fromAddr.getTitle()));
            holder.oli_tv_adr2.setText(Values.nullToEmpty(fromAddr.getText()));
            
            Integer distanceToDriver = order.getDistanceToDriver();
            // No sum is shown for orders with an include limit, the same check that shows
            // ivSignBeznal below.
            Float summ = order.hasIncludeLimit() ? null : order.getMoneySum();
            // The extra-info block replaces the second address line in mode 1 when the distance or
            // sum is nonzero, and in any mode when the order has additional services.
            if ((mode == 1 && ((distanceToDriver != null && distanceToDriver != 0) || (summ != null && summ != 0))) || order.getServicesCopy().size() > 0)
            {
                holder.llAdrTo2.setVisibility(View.GONE);
                holder.llDopInfo.setVisibility(View.VISIBLE);
                
                if (distanceToDriver != null && distanceToDriver != 0) {
                	holder.htvDopDist.setVisibility(View.VISIBLE);
                	holder.htvDopDistKm.setVisibility(View.VISIBLE);
                	holder.ivDop3.setVisibility(View.GONE);
                	// Integer division drops the last two digits first, then 10.0 gives one
                	// decimal place: 12345 becomes 123 and then 12.3.
                	float distInKM = distanceToDriver / 100 / 10.0F;
                	holder.htvDopDist.setText(Float.toString(distInKM));
                } else {
                	holder.htvDopDist.setVisibility(View.GONE);
                	holder.htvDopDistKm.setVisibility(View.GONE);
                	holder.ivDop3.setVisibility(View.VISIBLE);
                }

                if (summ != null && summ != 0) {
                	holder.htvDopSumm.setVisibility(View.VISIBLE);
                	holder.htvDopSumm.setText(Values.formatFloat(summ));
                	Currency cur = session.getCurrency();
					holder.htvDopSummRLeft.setText(cur.getSymbol());
					holder.htvDopSummRRight.setText(cur.getSymbol());

                	// symbolAfterAmount 0 shows the left copy of the currency symbol and 1 the
                	// right one; any other value hides both.
                	holder.htvDopSummRLeft.setVisibility(cur.symbolAfterAmount == 0 ? View.VISIBLE : View.GONE);
                	holder.htvDopSummRRight.setVisibility(cur.symbolAfterAmount == 1 ? View.VISIBLE : View.GONE);
                } else {
                	holder.htvDopSumm.setVisibility(View.GONE);
					holder.htvDopSummRLeft.setVisibility(View.GONE);
					holder.htvDopSummRRight.setVisibility(View.GONE);
                }
            }
            else
            {
            	holder.llAdrTo2.setVisibility(View.VISIBLE);
                holder.llDopInfo.setVisibility(View.GONE);
                
                if (mode > 1){
                	holder.ivDop1.setVisibility(View.GONE);
                	holder.ivDop2.setVisibility(View.GONE);
                }
                else {
                	holder.ivDop1.setVisibility(View.VISIBLE);
                	holder.ivDop2.setVisibility(View.VISIBLE);
                }
            }
        }
        else
        {
        	// Without a pickup address both address texts are cleared and both the second-address
        	// and extra-info blocks are hidden.
        	holder.htvAdr1.setText("");
        	holder.oli_tv_adr2.setText("");
        	
        	holder.llAdrTo2.setVisibility(View.GONE);
        	holder.llDopInfo.setVisibility(View.GONE);
        }

        // Only orders with tariff price 1 can show the pre-order badge, and only when ftt, the
        // time left divided by 1000, exceeds 600.
        if (order.getTariffPrice() != null && order.getTariffPrice() == 1) {
        	
        	long ftt = ((order.getTripTimeLeft(session))/1000);
        	
        	if (ftt > (60*10))
        	{        		
        		// Time.format yields zero-padded hour, minute and second strings, which are parsed
        		// back to numbers for the rounding below.
        		Time t = new Time();
        		t.set(order.getTripTime(session));
        		String sh = t.format("%H");
        		String sm = t.format("%M");
        		String ss = t.format("%S");
        		int nh = Integer.parseInt(sh);
        		int nm = Integer.parseInt(sm);
        		int ns = Integer.parseInt(ss);
        		// round up to the next minute
        		if (ns > 45)
        		{
        			nm++;
        			// A minute of 60 carries into the hour and hour 24 wraps to midnight: 14:59:50
        			// shows 15:00 and 23:59:50 shows 00:00.
        			if (nm == 60)
        			{
        				nh++;
        				if (nh == 24)
        				{
        					nh = nm = 0;
        				}
        				else
        					nm = 0;
        			}
        		}
        		// Splits each value into tens and units so single digits keep a leading zero: 9
        		// hours 5 minutes shows 09 and 05.
        		int hd = nh / 10; nh = nh % 10;
        		int md = nm / 10; nm = nm % 10;
        		holder.tvTimeToH.setText("" + hd + nh);
        		holder.tvTimeToM.setText("" + md + nm);
        		
        		String sTimeBefore = "";
        		// Above 60 whole minutes the badge shows whole hours and makes tvTimeH visible;
        		// otherwise it shows minutes. 125 minutes shows 2, and exactly 60 shows 60.
        		long m = ftt / 60;
        		if (m > 60)
        		{
        			sTimeBefore = Long.toString(m / 60);
        			holder.tvTimeH.setVisibility(View.VISIBLE);
        		}
        		else
        		{
        			sTimeBefore = Long.toString(m);
            		holder.tvTimeH.setVisibility(View.GONE);
        		}
        		holder.tvTimeTo.setText(sTimeBefore);
            	holder.flPreOrder.setVisibility(View.VISIBLE);
        	}
        	else {
        		holder.flPreOrder.setVisibility(View.GONE);
        	}
        }
        else {
        	holder.flPreOrder.setVisibility(View.GONE);
        }

        PdaAddress[] adrs = order.getDestinations();
        // Any exception while building the destination line, such as a null entry in the array,
        // leaves the line empty.
        try{
	        if (adrs != null) {
	        	if (adrs.length == 1) {
	        		holder.oli_tv_adr3.setText(Values.nullToEmpty(adrs[0].getTitle()));
	        	}
	        	else if (adrs.length > 1){
	        		// With several stops the line shows the first three characters of the first
	        		// title, an ellipsis and the last title: ABCDEF and XYZ give ABC ... XYZ.
	        		String firstAdr = Values.nullToEmpty(adrs[0].getTitle());
	        		String lastAdr = Values.nullToEmpty(adrs[adrs.length-1].getTitle());
	        		String firstPart = firstAdr;
	        		int fl = firstAdr.length();
	        		if (3 < fl)
	        			firstPart = firstAdr.substring(0, 3);
					
	        		holder.oli_tv_adr3.setText(firstPart + " ... " + lastAdr);
	        	}
	        	else
	        	{
	        		holder.oli_tv_adr3.setText("");
	        	}
	        }
	        else
	        {
	        	holder.oli_tv_adr3.setText("");
	        }
        } catch (Exception e)
        {
        	holder.oli_tv_adr3.setText("");
        }

        // Without a cost config the icon is chosen from getState, with null treated as 1 and
        // unlisted values drawn with the same icon as 1; with a config its name is shown as text.
        if (orderType == null) {
        	holder.oli_iv_icon.setVisibility(View.VISIBLE);
        	holder.tvIcon.setVisibility(View.GONE);

        	Integer tarifType = order.getState();
            if (tarifType == null)
            	tarifType = 1;
            
            if (tarifType == 8)
                holder.oli_iv_icon.setImageResource(R.drawable.tarif_ekonom); 
            else if (tarifType == 1)
                holder.oli_iv_icon.setImageResource(R.drawable.tarif_taksi); 
            else if (tarifType == 2)
                holder.oli_iv_icon.setImageResource(R.drawable.tarif_cargo); 
            else if (tarifType == 4)
                holder.oli_iv_icon.setImageResource(R.drawable.tarif_tow);
            else if (tarifType == 11)
                holder.oli_iv_icon.setImageResource(R.drawable.tarif_akcia);
            else if (tarifType == 15)
                holder.oli_iv_icon.setImageResource(R.drawable.tarif_deshovoe);
            else if (tarifType == 14)
                holder.oli_iv_icon.setImageResource(R.drawable.tarif_dvoika);
            else if (tarifType == 17)
                holder.oli_iv_icon.setImageResource(R.drawable.tarif_super);
            else if (tarifType == 13)
                holder.oli_iv_icon.setImageResource(R.drawable.tarif_troika);
            else if (tarifType == 12)
                holder.oli_iv_icon.setImageResource(R.drawable.tarif_vederko);
            else if (tarifType == 9)
                holder.oli_iv_icon.setImageResource(R.drawable.tarif_vip);
            else
                holder.oli_iv_icon.setImageResource(R.drawable.tarif_taksi);
        }
        else {
        	holder.oli_iv_icon.setVisibility(View.GONE);
        	holder.tvIcon.setVisibility(View.VISIBLE);

        	holder.tvIcon.setText(orderType.getName());
        }

		// Each flat sign and its rotated label use the same condition, so they appear and hide
		// together.
		holder.ivSignZagorod.setVisibility(order.hasFlag(32L) ? View.VISIBLE : View.GONE);
		holder.ivSignBeznal.setVisibility(order.hasIncludeLimit() ? View.VISIBLE : View.GONE);
		
		holder.rtvSignZagorod.setVisibility(order.hasFlag(32L) ? View.VISIBLE : View.GONE);
		holder.rtvSignBeznal.setVisibility(order.hasIncludeLimit() ? View.VISIBLE : View.GONE);

		// getOsId 5 shows its own ribbon image without the rotated label and takes priority over
		// hasTrade.
		if (order.getOsId() == 5) {
			holder.ivSignTrade.setVisibility(View.VISIBLE);
			holder.ivSignTrade.setImageResource(R.drawable.lenta_yandex);
			holder.rtvSignTrade.setVisibility(View.GONE);
		} else {
			if (order.hasTrade()){
				holder.ivSignTrade.setVisibility(View.VISIBLE);
				holder.ivSignTrade.setImageResource(R.drawable.lenta_trade_empty);
				holder.rtvSignTrade.setVisibility(View.VISIBLE);
			} else {
                holder.ivSignTrade.setVisibility(View.GONE);
				holder.rtvSignTrade.setVisibility(View.GONE);
			}
		}
		
		// Stars fill from ivStar3 upward: rating 1 shows only ivStar3, 2 adds ivStar2, and 3 or
		// more shows all three; a null rating counts as 0.
		int sr = 0;
		if (order.getStarRating() != null)
			sr = order.getStarRating();
		holder.ivStar1.setVisibility((sr > 2) ? View.VISIBLE : View.GONE);
		holder.ivStar2.setVisibility((sr > 1) ? View.VISIBLE : View.GONE);
		holder.ivStar3.setVisibility((sr > 0) ? View.VISIBLE : View.GONE);
		
		// A running or finished countdown fixes the row height to its value, so the row shrinks as
		// ticks lower it; -1 keeps the WRAP_CONTENT set above.
		if (countTo >= 0) {
			flp = holder.flOrder.getLayoutParams();
			flp.height = countTo;
			holder.flOrder.setLayoutParams(flp);
		}

        ///////////////////////////////////////////////////////
        // add services icons
        holder.llAddServicesIcons.removeAllViews();
        // The icon strip was emptied just above and is rebuilt on each bind, since the recycled
        // row may have shown another order's services.
        ArrayList<est.driver.model.ServiceOption> addServ = order.getServicesCopy();
        Set<String> keys = session.addressList.getPickedNames();
        if (addServ.size() > 0)
        {
            for (est.driver.model.ServiceOption s : addServ) {
                ViewGroup linlay = (ViewGroup) inflater.inflate(R.layout.block_add_service_icon, holder.llAddServicesIcons, false);
                ImageView ivIcon = (ImageView) linlay.findViewById(R.id.ivIcon);
                TextView tvNmbr = (TextView) linlay.findViewById(R.id.tvNmbr);
                tvNmbr.setVisibility(View.GONE);
                // An icon counts as selected when its code is among the session's picked names or
                // the dictionary marks it as auto; iconFor gets 0 when selected and 2 otherwise.
                boolean selected = keys.contains(s.code);
                if (AcronymDictionary.get(s.code).isAuto) selected = true;
                ivIcon.setImageResource(s.iconFor(selected ? 0 : 2));
                // The colour follows only the picked names, not the auto flag.
                tvNmbr.setTextColor(keys.contains(s.code) ? 0xFF808080 : 0xFF881E10);
                holder.llAddServicesIcons.addView(linlay);
            }
        }
       
        
        return view;
    }

	
	
	
	
	
    /**
     * Drives the collapse on the thread that created the adapter. Each tick lowers every positive
     * countdown by 50, or straight to 0 with primitive graphics, then removes at most one order
     * whose countdown is 0 and sends its index with what 0. While anything changed it refreshes
     * and reposts itself after 100 ms; a 180 countdown goes 130, 80, 30, then 0 and is removed on
     * the fourth tick.
     */
    Handler tickHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg) {
    		try {
	    		int tickDecrement = 50;
	    		boolean tickNeeded = false;
	    		boolean noAnimate = GraphicSettings.isPrimitiveGraphic();
	    		
	    		// вид на список заказов
                Handler uiHandler = uiHandlerRef.get();
                // Once the UI handler is gone the loop ends without rescheduling.
                if (uiHandler == null)
                	return;
            	
            	// цикл по всем заказам
            	for (int i=0; i < countdowns.size(); i++)
            	{
            		int ctd = countdowns.get(i);
            		if (ctd > 0)
            		{
            			ctd -= tickDecrement;
                		if ((ctd < 0) || noAnimate)
                			ctd = 0;
                		countdowns.set(i, ctd);
                		
                		tickNeeded = true;
            		}
            		
            		// Only one zero entry is removed per tick and the loop breaks, so the index
            		// sent still matches the removed order; any other zeros are taken on later
            		// ticks.
            		if (ctd == 0)
            		{
            			orders.remove(i);
            			countdowns.remove(i);
            			uiHandler.sendMessage(uiHandler.obtainMessage(0, i , 0));

            			tickNeeded = true;
            			break;
            		}
            	}
            	
            	// notify of idle
        		if (tickNeeded)
        		{
        			uiHandler.sendEmptyMessage(1);
        	        notifyDataSetChanged();	

        			// Reposting only while something changed ends the loop once no countdown
        			// remains.
        			sendEmptyMessageDelayed(0, 100L);
        		}
        		
    		} catch (Exception e) {}
    	}		
    };
}
