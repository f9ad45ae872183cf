/*
 * Feeds a grid of category tiles from a list of Category and caps how many tiles appear, adding a
 * trailing plus tile when items stay hidden. notifyDataSetChanged recounts the selected items.
 * getCount turns that count into visibleCount, and getView reads visibleCount to decide whether a
 * position is the plus tile. The framework calls getCount before laying out positions, so getView
 * relies on the value from that most recent call.
 */
package est.driver.items;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import est.driver.plus.R;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    /**
     * Static, so each new adapter's constructor replaces the typeface for every instance of this
     * class.
     */
    static Typeface typeface;
    private Context context;
	private List<Category> items;
	private LayoutInflater inflater;

	private int selectedCount = 0;
	private int visibleCount = 0;
	private int maxVisible = 5;	

	
	class ViewHolder {
		 	public TextView  shortName;
		 	public FrameLayout frame;
	}	
	    
	public CategoryAdapter(Context context, List<Category> items, Typeface typeface) {
		this.context = context;
		this.items = items;
		CategoryAdapter.typeface = typeface;
        inflater = LayoutInflater.from(context);
		
		// Computes selectedCount up front so the first getCount sees the real selection.
		notifyDataSetChanged();
	}
	
	/** {@inheritDoc} */
	@Override
	public int getCount() {
		// The result is also stored in visibleCount because getView uses it to place the plus
		// tile. For example, with six items and none selected, the cap gives 5: four categories
		// plus the plus tile. With five selected, the count is 6, which equals the size, so no
		// plus tile is shown.
		visibleCount = 0;
		if ( selectedCount == items.size()  ) {
			visibleCount = selectedCount;
	   } else if ( items.size() < maxVisible + 1 ){
				visibleCount = items.size();
	   } else if ( selectedCount >= maxVisible - 1 ) {
	   		visibleCount = selectedCount + 1;
	   } else {
	   		visibleCount = maxVisible;
	   }
			
		return visibleCount;
	}

	/** {@inheritDoc} */
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/** {@inheritDoc} */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/** {@inheritDoc} */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		View view;
		
		// The last visible position becomes the plus tile only when some items are still hidden.
		if (position == visibleCount - 1  && visibleCount != items.size() ) {
		
			// Only the icon resource id of this object is used.
			SocialNetwork sn = new SocialNetwork("addMore", R.drawable.sn_drivercard_plus, R.drawable.sn_drivercard_plus, false);
            view = inflater.inflate(R.layout.gridview_social_network_item, null);
			
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame);
            
			frameLayout.setBackgroundResource(R.drawable.sn_drivercard_empty);
			imageView.setBackgroundResource(sn.getIconResId());			
		} else {
			
	 		final Category item = items.get(position);
			
			// A recycled plus tile carries no tag, so the tag check forces a fresh inflation
			// instead of casting a null holder.
			if( convertView == null || convertView.getTag() == null ) {
				holder = new ViewHolder();
	 		    view = inflater.inflate(R.layout.gridview_language_item, null);
	 		    holder.shortName = (TextView) view.findViewById(R.id.shortName);
	 		    holder.frame = (FrameLayout) view.findViewById(R.id.frame);
				view.setTag(holder);
	        } else {
	            view = convertView;
	            holder = (ViewHolder) convertView.getTag();
	        }			
		
			holder.shortName.setTypeface(typeface);
			holder.shortName.setText(item.getName());

			// Selection chooses both the frame drawable and the text colour, and both are set
			// every time because views are recycled.
			if(item.isSelected()){
				holder.frame.setBackgroundResource(R.drawable.sn_drivercard_filled);
				holder.shortName.setTextColor(context.getResources().getColor(R.color.color_drivercard_gray));					
			} else {
				holder.frame.setBackgroundResource(R.drawable.sn_drivercard_empty);
				holder.shortName.setTextColor(context.getResources().getColor(R.color.color_drivercard_gray3));					
			}
		}
		return view;
	}	
	
	
	/** {@inheritDoc} */
	@Override
	public void notifyDataSetChanged() {
		// Recounts before notifying, so the getCount that follows uses the current selection.
		selectedCount = countSelected();
		super.notifyDataSetChanged();
	}

	/** Counts the number of selected items */
	private int countSelected() {
		int result = 0;
		// A null or empty list counts as zero selected.
		if (items != null && items.size() > 0) {
			for (Category item : items) {
				if (item.isSelected()) {
					result++;
				}
			}
		}

		return result;	
	}	
	
	
}
