/*
 * Feeds a list view with organizations, adding a last "add organization" row whenever no filter
 * has narrowed the list. A checked id, when set, shows a gray tick on that organization and hides
 * all normal ticks. Otherwise the selected id shows a normal tick on its organization.
 * setSelectedId also reorders the full and visible lists so organizations that are not pending
 * come before pending ones. The search filter keeps organizations whose name contains the query,
 * ignoring case.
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

import est.auth.Responses.Organization;
import est.driver.plus.R;

import java.util.ArrayList;
import java.util.List;

public class OrganizationListAdapter extends BaseAdapter {

	/**
	 * Full list scanned by the filter; setSelectedId replaces it with a reordered copy.
	 */
	private List<Organization> allOrganizations;
	/**
	 * Shown list; starts as the full list and is replaced by filter results and by setSelectedId.
	 */
	private List<Organization> visibleOrganizations;

	private Typeface typeface;

	private LayoutInflater inflater;
	private final Context context;
	private OrganizationFilter searchFilter = new OrganizationFilter();
	/**
	 * Organization that gets the normal tick when no checked id is set.
	 */
	private Long selectedOrgId = null;
	/**
	 * When not null, this takes precedence over the selected id for drawing ticks.
	 */
	private Long checkedOrgId = null;

	public OrganizationListAdapter(Context context,
			List<Organization> items, Typeface typeface) {
		super();
		this.allOrganizations = items;
		this.visibleOrganizations = items;
		this.context = context;
		this.typeface = typeface;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The extra row exists only while both lists are the same size, i.e. nothing is filtered
		// out: 4 organizations unfiltered give 5 rows, with the add row at position 4; a filter
		// leaving 2 gives 2 rows.
		if (allOrganizations.size() == visibleOrganizations.size()){
			return visibleOrganizations.size() + 1;
		} else {
			return visibleOrganizations.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public Organization getItemAt(int position) {
		// The add row's position equals the visible size, and for it this returns null, so callers
		// must check before using the result.
		if (position == visibleOrganizations.size()){
			return null;
		} else {
			return visibleOrganizations.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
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

	class OrganizationViewHolder {
		public TextView title;
		public ImageView tick;
		public ImageView tickGray;
		public ImageView plus;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		OrganizationViewHolder holder;
		if (convertView == null) {
			holder = new OrganizationViewHolder();
			v = inflater.inflate(R.layout.select_organization_item_new, null);

			holder.title = (TextView) v.findViewById(R.id.tvOrganizationName);
			holder.tick = (ImageView) v.findViewById(R.id.ivTick);
			holder.tickGray = (ImageView) v.findViewById(R.id.ivTickGray);
			holder.plus = (ImageView) v.findViewById(R.id.ivPlus);
			
			holder.title.setTypeface(typeface);
			
			v.setTag(holder);
		} else {
			holder = (OrganizationViewHolder) v.getTag();
		}

		// The add row sets every icon's visibility explicitly, since the recycled view may last
		// have drawn an organization.
		if (position == visibleOrganizations.size()){
			if (holder.tick != null){
				holder.tick.setVisibility(View.INVISIBLE);
			}
			if (holder.tickGray != null){
				holder.tickGray.setVisibility(View.INVISIBLE);
			}
			if (holder.title != null) {
				holder.title.setText("ДОБАВИТЬ ОРГАНИЗАЦИЮ");
			}
			if (holder.plus != null){
				holder.plus.setVisibility(View.VISIBLE);
			}			
		} else {
			Organization item = visibleOrganizations.get(position);
			if (holder.plus != null){
				holder.plus.setVisibility(View.INVISIBLE);
			}
			if (holder.title != null) {
				String name = item.getName();
				holder.title.setText(name);				
				// Pending organizations are drawn in a different gray from confirmed ones.
				if (item.isPending()){
					holder.title.setTextColor(context.getResources().getColor(R.color.color_lists_gray_3));
				} else {
					holder.title.setTextColor(context.getResources().getColor(R.color.color_lists_gray_5));
				}
			}
			// With a checked id, only that organization shows the gray tick and no row shows the
			// normal tick; without one, only the selected organization shows the normal tick.
			if (checkedOrgId != null){
				holder.tick.setVisibility(View.INVISIBLE);
				if (item.getId() == checkedOrgId){
					holder.tickGray.setVisibility(View.VISIBLE);					
				} else {
					holder.tickGray.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.tickGray.setVisibility(View.INVISIBLE);				
				if (selectedOrgId != null && item.getId() == selectedOrgId){
					holder.tick.setVisibility(View.VISIBLE);
				} else {
					holder.tick.setVisibility(View.INVISIBLE);
				}
			}
		}

		return v;
	}	
	
	public void setCheckedId(Long id) {
		checkedOrgId = id;
		notifyDataSetChanged();
	}	
	
	/**
	 * Split that keeps order within each group: [A pending, B, C pending, D] becomes [B, D, A, C].
	 */
	public void setSelectedId(Long id) {
		selectedOrgId = id;
		List<Organization> supplier = new ArrayList<Organization>();
		List<Organization> pending = new ArrayList<Organization>();
		for (Organization org : allOrganizations){
			if (org.isPending()){
				pending.add(org);
			} else {
				supplier.add(org);
			}
		}
		// A new list is built, so the list passed to the constructor is not reordered.
		allOrganizations = new ArrayList<Organization>();
		allOrganizations.addAll(supplier);
		allOrganizations.addAll(pending);
		// The visible list keeps only the organizations it already held, now in the new order;
		// membership uses contains, so it depends on Organization's equals.
		List<Organization> newVisible = new ArrayList<Organization>();
		for (Organization org : supplier){
			if (visibleOrganizations.contains(org)){
				newVisible.add(org);
			}
		}
		for (Organization org : pending){
			if (visibleOrganizations.contains(org)){
				newVisible.add(org);
			}
		}
		visibleOrganizations = newVisible;
		notifyDataSetChanged();
	}
	
	public Filter getSearchFilter() {
		return searchFilter;
	}

	private class OrganizationFilter extends Filter {
		
        @Override
        protected FilterResults performFiltering(CharSequence filter_text) {
                String unaccented_filter = filter_text.toString().toLowerCase();
                FilterResults results = new FilterResults();
                List<Organization> unfiltered = allOrganizations;
                int len = unfiltered.size();
                ArrayList<Organization> filtered = new ArrayList<Organization>(len);
                
                
                for (int i = 0; i < len; i++) {
                        // Substring match, ignoring case; an empty query keeps every organization.
                        if (unfiltered.get(i).getName().toLowerCase().contains(unaccented_filter)) {
                                filtered.add(unfiltered.get(i));
                        }
                }
                results.values = filtered;
                results.count = filtered.size();
                return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
                visibleOrganizations = (ArrayList<Organization>)results.values;
                notifyDataSetChanged();
        }

		
	}
	
}
