/*
 * Lists parking areas with queue and count figures taken from the session's tariff cache.
 * setParkings replaces the list, and getView looks up each area by id in session.tariffCache.
 * Areas with no cache entry or an empty queue get the plain background; an area with a queue whose
 * id equals the driver state's start time gets the active background and the marker icon. A blank,
 * invisible row follows the last area.
 */
package est.driver.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.driver.common.HeaderTextView;
import est.driver.json.AdcRequest;
import est.driver.json.ReferenceAreaRequest;
import est.driver.plus.R;
import est.driver.user.Driver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ParkingAdapter extends BaseAdapter {

	public static class ParkingViewHolder {
		public FrameLayout flBG;
		public HeaderTextView htvArea;
		public TextView tvQueue;
		public TextView tvCount;
		public ImageView ivImHere;
		/**
		 * Id of the area last bound; blank rows leave it unchanged.
		 */
		public long id;
	};
	
	public ArrayList<ReferenceAreaRequest> parkings = new ArrayList<ReferenceAreaRequest>();
	
	/**
	 * Weak reference, so the adapter does not keep the session alive; getView shows rows as blank
	 * once it has been collected.
	 */
	private WeakReference<Driver> sessionRef;
	
	public ParkingAdapter(LayoutInflater inflater, Driver session)
	{
		this.sessionRef = new WeakReference<Driver>(session);
	}

	public void setParkings(List<ReferenceAreaRequest> refAr)
	{
		parkings.clear();
		// A null list simply leaves the adapter empty.
		if (refAr != null)
			parkings.addAll(refAr);
		
		notifyDataSetChanged();	
	}

	
	/*
    // ListAdapter
	*/
	@Override
    public int getCount() {
		if (parkings == null)
			return 0;
		return parkings.size() + 1; // +1 for an empty trailing row
	}

	@Override
    public Object getItem(int position) {
		// The trailing row added by getCount maps to null.
		if (position == parkings.size()) 
			return null; 

		return parkings.get(position);
	}

	@Override
    public long getItemId(int position) {
		return position;
	}

	
	
	
	
	
    @Override
    public View getView(int position, View view, ViewGroup parent) {
  	
    	// Because we use a ViewHolder, we only need to inflate a new View when the
        // view being passed to us is not already initialized.
        ParkingViewHolder holder;
        if (view == null) {
        	LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.parkinglist_item, parent, false);
            
    		// initialize the ViewHolder
    		holder = new ParkingViewHolder();
    		holder.htvArea = (HeaderTextView)view.findViewById(R.id.htvArea);
    		holder.tvQueue = (TextView)view.findViewById(R.id.tvQueue);
    		holder.tvCount = (TextView)view.findViewById(R.id.tvCount);
    		holder.flBG = (FrameLayout)view.findViewById(R.id.flBG);
    		holder.ivImHere = (ImageView)view.findViewById(R.id.ivImHere);
    		
    		view.setTag(holder);
        }
        else
        {
        	holder = (ParkingViewHolder)view.getTag();
        }
       
        
        ReferenceAreaRequest ra = (ReferenceAreaRequest)getItem(position);
        Driver session = sessionRef.get();
        // Blank trailing rows, and rows bound without a live session, stay in the layout but are
        // invisible.
        if ((ra == null) || (session == null)) {
        	view.setVisibility(View.INVISIBLE);
        	return view;
        }

        view.setVisibility(View.VISIBLE);
             
        holder.id = ra.getId();
		holder.htvArea.setText(ra.getName());
		
		// Figures come from the cached entry for this area id; without an entry the queue is
		// hidden and the count shows 0.
		AdcRequest adc = session.tariffCache.findPart(ra.getId());
		if (adc == null)
		{
			holder.tvQueue.setVisibility(View.GONE);
			holder.tvCount.setText("0");
    		holder.flBG.setBackgroundResource(R.drawable.company_bg);
			holder.htvArea.setColors(0xFFFFFFFF, 0xFFB4BABB);
			holder.ivImHere.setVisibility(View.GONE);
		}
		else
		{
			Integer countQ = adc.getCountQ();
			// A null or zero queue is drawn like a missing entry, except that tvCount still shows
			// getCountC below.
			if ((countQ == null) || (countQ == 0))
			{
				holder.tvQueue.setVisibility(View.GONE);
	    		holder.flBG.setBackgroundResource(R.drawable.company_bg);
				holder.htvArea.setColors(0xFFFFFFFF, 0xFFB4BABB);
				holder.ivImHere.setVisibility(View.GONE);
			}
			else
			{
    			holder.tvQueue.setVisibility(View.VISIBLE);
    		
				holder.tvQueue.setText("" + countQ);
				
				// Only the area matching driverState.getStartTime() gets the active background and
				// the marker; other areas with a queue keep the plain background but use the same
				// text colours.
				if (session.driverState.getStartTime() == ra.getId())
				{
					holder.flBG.setBackgroundResource(R.drawable.company_bg_a);
					holder.htvArea.setColors(0xFFFAE7BF, 0xFFF8BA34);
					holder.ivImHere.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.flBG.setBackgroundResource(R.drawable.company_bg);
					holder.htvArea.setColors(0xFFFAE7BF, 0xFFF8BA34);
					holder.ivImHere.setVisibility(View.GONE);
				}
			}
			
			holder.tvCount.setText("" + adc.getCountC());
		}
		
        return view;
    }

}
