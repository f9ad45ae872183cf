/*
 * Feeds a list view with languages, each row showing a name, a flag icon and a tick. The tick
 * shows only for the selected language: green if that language is also marked changed, orange
 * otherwise. The constructor makes the full and visible lists the same object. The search filter
 * replaces the visible list with the languages whose name contains the query, ignoring case.
 * Count, lookup and row drawing then read that filtered list, and each later pass filters the full
 * list again.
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

import java.util.ArrayList;
import java.util.List;

public class LanguageListAdapter extends BaseAdapter {

	/**
	 * Full list that every filter pass scans.
	 */
	private List<Language> items;
	/**
	 * Shown list; starts as the full list and is replaced on each published filter result.
	 */
	private List<Language> visibleItems;

	private Typeface typeface;
	private boolean highlighted;

	private LayoutInflater inflater;
	private final Context context;
	private LanguageFilter searchFilter = new LanguageFilter();

	public LanguageListAdapter(Context context, List<Language> items,
			Typeface typeface, boolean highlighted) {
		super();
		this.items = items;
		this.visibleItems = items;
		this.context = context;
		this.typeface = typeface;
		this.highlighted = highlighted;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return visibleItems.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public Language getItemAt(int position) {
		return visibleItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position in the visible list, so it shifts when the filter changes the
		// list.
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

	class LanguageViewHolder {
		public TextView title;
		public ImageView icon;
		public ImageView tick;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		Language item = visibleItems.get(position);

		LanguageViewHolder holder;
		// Only a newly inflated row looks up its three views and gets the typeface; recycled rows
		// reuse the holder stored in their tag.
		if (convertView == null) {
			holder = new LanguageViewHolder();
			v = inflater.inflate(R.layout.select_language_item, null);

			holder.title = (TextView) v.findViewById(R.id.tvTitle);
			holder.tick = (ImageView) v.findViewById(R.id.ivTick);
			holder.icon = (ImageView) v.findViewById(R.id.ivIcon);
			
			holder.title.setTypeface(typeface);
			
			v.setTag(holder);
		} else {
			holder = (LanguageViewHolder) v.getTag();
		}

		if (holder.title != null) {
			holder.title.setText(item.getName());
		}
		if (holder.icon != null){
			// The flag is set as a background resource on every bind, so a recycled row never
			// keeps the previous language's flag.
			holder.icon.setBackgroundResource(item.getFlagResId());
		}
		// Both branches set the tick's visibility explicitly, because a recycled row may still
		// show the tick of the language it last drew.
		if (item.isSelected()) {
			if (item.isChanged()){
				holder.tick.setBackgroundResource(R.drawable.icon_tick_green);
			} else {
				holder.tick.setBackgroundResource(R.drawable.icon_tick_orange);
			}
			holder.tick.setVisibility(View.VISIBLE);
		} else {
			holder.tick.setVisibility(View.INVISIBLE);
		}

		return v;
	}	
	
	public Filter getSearchFilter() {
			return searchFilter;
	}

	private class LanguageFilter extends Filter {
		
        @Override
        protected FilterResults performFiltering(CharSequence filter_text) {
                // Unlike a prefix test, this keeps any name containing the query: "an" keeps
                // "Spanish" and "German", and an empty query keeps all.
                String unaccented_filter = filter_text.toString().toLowerCase();
                FilterResults results = new FilterResults();
                List<Language> unfiltered = items;
                int len = unfiltered.size();
                ArrayList<Language> filtered = new ArrayList<Language>(len);
                
                
                for (int i = 0; i < len; i++) {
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
                // Runs on the UI thread after the worker-thread pass finishes, then redraws with
                // the new visible list.
                visibleItems = (ArrayList<Language>)results.values;
                notifyDataSetChanged();
        }

		
	}
	
}
