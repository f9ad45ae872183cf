/*
 * Feeds a list view with navigation addresses, drawing each row as the point id and the title
 * joined as "id. title". The constructor makes the full list and the visible list the same object.
 * The search filter builds a new list of the addresses whose title starts with the query, ignoring
 * case, and swaps it in as the visible list. Count, item lookup and row drawing all read the
 * visible list, while each new filter pass starts again from the full list.
 */
package est.driver.items;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import est.driver.plus.R;
import est.driver.utils.externalNavigation.NavigationAddress;

import java.util.ArrayList;
import java.util.List;

public class AddressListAdapter extends BaseAdapter {

	/**
	 * Source list that every filter pass scans; the filter reads it and does not change it.
	 */
	private List<NavigationAddress> allAddresses;
	/**
	 * List the view actually shows; it starts as the same object as the full list and is replaced
	 * by each published filter result.
	 */
	private List<NavigationAddress> visibleAddresses;

	private Typeface typeface;

	private LayoutInflater inflater;
	private final Context context;
	private AddressFilter searchFilter = new AddressFilter();
	private Long selectedId = null;		
	        
	public AddressListAdapter(Context context, List<NavigationAddress> items, Typeface typeface) {
		super();
		this.allAddresses = items;
		this.visibleAddresses = items;
		this.context = context;
		this.typeface = typeface;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return visibleAddresses.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public NavigationAddress getItemAt(int position) {
		return visibleAddresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position in the visible list, so the same address can get a different
		// id after filtering.
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	class AddressViewHolder {
		public TextView title;
		public ImageView icon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		NavigationAddress item = visibleAddresses.get(position);

		AddressViewHolder holder;
		// Views are looked up and the typeface is set only when a fresh row is inflated; recycled
		// rows get their views back from the tag.
		if (convertView == null) {
			holder = new AddressViewHolder();
			v = inflater.inflate(R.layout.select_organization_item, null);

			holder.title = (TextView) v.findViewById(R.id.tvOrganizationName);
			holder.icon = (ImageView) v.findViewById(R.id.ivTick);
			
			holder.title.setTypeface(typeface);
			
			v.setTag(holder);
		} else {
			holder = (AddressViewHolder) v.getTag();
		}

		if (holder.title != null) {
			// For example, point id 3 with title "Main St" is shown as "3. Main St".
			String name = item.getPointId() + ". " + item.getTitle();
			holder.title.setText(name);
		}
		
		return v;
	}	
	
	public void refresh(){
		notifyDataSetChanged();
	}
	
	public Filter getSearchFilter() {
		return searchFilter;
	}

	private class AddressFilter extends Filter {
		
        @Override
        protected FilterResults performFiltering(CharSequence filter_text) {
                // Matching is a case-insensitive prefix test: the query "ma" keeps "Main St" but
                // drops "Old Market", and an empty query keeps every address.
                String unaccented_filter = filter_text.toString().toLowerCase();
                FilterResults results = new FilterResults();
                List<NavigationAddress> unfiltered = allAddresses;
                int len = unfiltered.size();
                ArrayList<NavigationAddress> filtered = new ArrayList<NavigationAddress>(len);
                
                
                for (int i = 0; i < len; i++) {
                        if (unfiltered.get(i).getTitle().toLowerCase().startsWith(unaccented_filter)) {
                                filtered.add(unfiltered.get(i));
                        }
                }
                results.values = filtered;
                results.count = filtered.size();
                return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
                // Android's Filter runs performFiltering on a worker thread and this method on the
                // UI thread, so the visible list is swapped and the view refreshed on the UI
                // thread.
                visibleAddresses = (ArrayList<NavigationAddress>)results.values;
                notifyDataSetChanged();
        }

		
	}
	
}
