/*
 * Supplies car colours to an Android list or dropdown and narrows them as the user types. Both the
 * full list and the displayed list begin as the list passed in. ColorFilter keeps colours whose
 * name starts with the typed text, ignoring case, and publishResults replaces the displayed list
 * and triggers a redraw. Rows are inflated once and reused through a holder kept in the view's
 * tag, and each row shows only the colour name.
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

import est.auth.Responses.CarColor;
import est.driver.plus.R;

import java.util.ArrayList;
import java.util.List;

public class CarColorAdapter extends BaseAdapter {

	private final Context context;
	private List<CarColor> allColors;
    private List<CarColor> filteredColors;
    private LayoutInflater inflater;
    private ColorFilter filter = new ColorFilter();
	private Typeface typeface;

	public CarColorAdapter(Context context, List<CarColor> colors, Typeface tf) {

		this.allColors = colors;
        // The same list object as allColors until a filter result replaces it, so the full list
        // shows at first.
        this.filteredColors = colors;
		this.context = context;
		this.typeface = tf;

        inflater = LayoutInflater.from(context);
	}

    @Override
    public int getViewTypeCount() {
        return 1;

    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

	@Override
	public int getCount() {
		return filteredColors.size();
	}

	@Override
	public Object getItem(int location) {
		return getColor(location);
	}

	public CarColor getColor(int location) {
		return filteredColors.get(location);
	}

	@Override
	public long getItemId(int position) {
		// Ids follow the position in the filtered list, so a colour's id shifts as the filter
		// changes.
		return position;
	}

	class ColorViewHolder {
		public TextView title;
		public ImageView icon;
		public ImageView tick;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ColorViewHolder holder;
		
		CarColor p = filteredColors.get(position);

        if (view == null) {
            holder = new ColorViewHolder();
            // A new row is inflated and its views found only when no view is offered for reuse;
            // the holder in the tag serves later binds.
            view = inflater.inflate(R.layout.select_color_item, null);
            holder.title = (TextView) view.findViewById(R.id.tvTitle);
			holder.tick = (ImageView) view.findViewById(R.id.ivTick);
			holder.icon = (ImageView) view.findViewById(R.id.ivIcon);
			holder.title.setTypeface(typeface);
            view.setTag(holder);
        } else
        {
            holder = (ColorViewHolder) convertView.getTag();
        }

        if (holder.title != null) {
            holder.title.setText(p.getColorName());
        }

		if (holder.icon != null) {
			// The icon and the tick are hidden on each bind, so a reused row shows neither.
			holder.icon.setVisibility(View.INVISIBLE);
		}
		if (holder.tick != null) {
			holder.tick.setVisibility(View.INVISIBLE);
		}
		return view;
	}

    public Filter getFilter()
    {
        return filter;
    }

    private class ColorFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            // Both sides are lower-cased, so "Re" becomes "re" and keeps "Red" but not "Dark red",
            // because only a prefix counts; empty text keeps every colour.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();

            // Create a list with the size of allColors
            int arraySize = allColors.size();
            List<CarColor> newValues = new ArrayList<>(arraySize);

            for(int i=0; i<arraySize; i++)
            {
                // Get the current color for name checking
                CarColor value = allColors.get(i);
                String colorName = value.getColorName();

                if (colorName.toLowerCase().startsWith(constraint.toString())) {
                    newValues.add(allColors.get(i));
                }
            }
            result.values = newValues;
            result.count = newValues.size();
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
	        // Show the filtered list
	        filteredColors = (ArrayList<CarColor>)results.values;
	        // allColors is never changed, so each new search starts again from every colour.
	        notifyDataSetChanged();
        }
    }
}
