/*
 * Lists ServiceOption entries sorted by code and supports prefix filtering on their display names.
 * Display names come from AcronymDictionary by code. sourceList holds every option and visibleList
 * holds what is shown. Both start as the same list. The filter builds a new list from sourceList
 * on each query and publishResults swaps it in. getCount, getItem and getView all read
 * visibleList, so positions refer to the current filtered view.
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

import est.driver.model.ServiceOption;
import est.driver.plus.R;
import est.driver.utils.AcronymDictionary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Provides access to organization-container and builds views for display it's elements */
public class OrganizationAdapter extends BaseAdapter {
	private Long selectedId = null;
	private Typeface typeface;
	private List<ServiceOption> visibleList;
	private List<ServiceOption> sourceList;
	private final Context context;
	private OrganizationFilter filter = new OrganizationFilter();
	private LayoutInflater inflater;
	
	public OrganizationAdapter(Context context, List<ServiceOption> list, Typeface typeface) {
		// Sorts the caller's list in place by ascending String.compareTo on code. A null code
		// throws NullPointerException.
		Collections.sort(list, new Comparator<ServiceOption>() {
			@Override
			public int compare(ServiceOption lhs, ServiceOption rhs) {
				return compareCodes(lhs, rhs);
			}

			public int compareCodes(ServiceOption lhs, ServiceOption rhs) {
				return lhs.code.compareTo(rhs.code);
			}
		});

		sourceList = list;
		// Same instance as sourceList until the first filter result replaces it.
		visibleList = list;
		this.context = context;
		this.typeface = typeface;
        inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return visibleList.size();
	}

	/**
	 * Returns selected organization
	 * @param position Selected organization ordinal position in the list
	 * @return Selected organization
	 */
	public ServiceOption getOrganization(int position) {
		return visibleList.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getOrganization(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions in the filtered list, so one id can point to different options after a
		// new filter.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ServiceOption item = visibleList.get(position);
		ViewHolder holder;
		View view; 
		
		// Only newly inflated rows get a holder; recycled rows are assumed to carry one. This
		// holds because there is a single view type.
		if(convertView == null) {
			holder = new ViewHolder();
            view = inflater.inflate(R.layout.select_add_service_item, null);
            holder.name = (TextView)view.findViewById(R.id.tvOrganizationName);
            holder.icon = (ImageView)view.findViewById(R.id.ivIcon);
            holder.tick = (ImageView)view.findViewById(R.id.ivTick);
            holder.cloud = (ImageView)view.findViewById(R.id.ivCloud);
            holder.name.setTypeface(typeface);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder)view.getTag();
        }

		if (holder.icon != null) {
			int iconSource = item.iconFor(4);
			// A zero resource id hides the icon with INVISIBLE, which keeps its space so names
			// stay aligned.
			if (iconSource != 0) {
                holder.icon.setBackgroundResource(item.iconFor(4));
				holder.icon.setVisibility(View.VISIBLE);
			} else {
				holder.icon.setVisibility(View.INVISIBLE);
			}
		}
		
		if (holder.name != null){
			String name = AcronymDictionary.get(item.code).name;
			holder.name.setText(name);

			if (holder.tick != null) {
				// The tick marks options with a positive quantity.
				if (item.quantity > 0) {
					holder.tick.setVisibility(View.VISIBLE);
				} else {
					holder.tick.setVisibility(View.INVISIBLE);					
				}
			}				

		}   		

		return view;
	}

	/** Refreshes the list after change it's items */
	public void refresh() {
		notifyDataSetChanged();
	}

	public Filter getFilter() {
		return filter;
	}

	

	class ViewHolder {
		 	public TextView  name;
		 	public ImageView icon;
		 	public ImageView tick;
		 	public ImageView cloud;
	}

	private class OrganizationFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence query) {
			// Matching is case-insensitive on both sides. An empty query matches everything
			// because startsWith("") is true. For example, "ab" keeps any option whose name starts
			// with "Ab" or "AB".
			String cat = query.toString().toLowerCase();
			FilterResults oReturn = new FilterResults();
			List<ServiceOption> results = new ArrayList<ServiceOption>();

			// Always filters the full source list, so narrowing or widening a query never depends
			// on the previous result.
			List<ServiceOption> sourceValues = sourceList;

			int size = sourceValues.size();
			for (int i=0;i<size;i++){

				if (AcronymDictionary.get(sourceValues.get(i).code).name.toLowerCase().startsWith(cat)) {
					results.add(sourceValues.get(i));
				}
			}

			oReturn.values = results;
			oReturn.count = results.size();

			return oReturn;			
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Filter delivers this on the UI thread, after performFiltering ran in the background;
			// replacing the list then notifying redraws the grid.
			visibleList = (ArrayList<ServiceOption>)results.values;
			notifyDataSetChanged();
		}

	    
	}

	@Override
	public int getItemViewType(int position) {
		// With one view type, every recycled view comes from this adapter's layout and has its
		// holder.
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
	
	
}
