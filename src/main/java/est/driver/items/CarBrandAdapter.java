/*
 * Supplies car brands to an Android list or dropdown and narrows them as the user types. The
 * constructor keeps the full list and, by reference, uses it as the displayed list as well.
 * getCount, getItem and getView read only the displayed list. BrandFilter builds a new list of
 * brands whose local or English name starts with the typed text, and publishResults swaps that
 * list in and asks the view to redraw. Row views are inflated once and then reused through a
 * holder stored in the view's tag.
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

import est.auth.Responses.CarBrand;
import est.driver.plus.R;

import java.util.ArrayList;
import java.util.List;

public class CarBrandAdapter extends BaseAdapter {

	private final Context context;
	private List<CarBrand> allBrands;
    private List<CarBrand> filteredBrands;
    private LayoutInflater inflater;
    private BrandFilter filter = new BrandFilter();
	private Typeface typeface;

	public CarBrandAdapter(Context context, List<CarBrand> brands, Typeface tf) {

		this.allBrands = brands;
        // Starts as the same list object as allBrands, so every brand shows until the first filter
        // result replaces it.
        this.filteredBrands = brands;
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
		return filteredBrands.size();
	}

	@Override
	public Object getItem(int location) {
		return getBrand(location);
	}

	public CarBrand getBrand(int location) {
		return filteredBrands.get(location);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row's position in the filtered list, so the same brand gets a different id
		// whenever filtering drops rows before it.
		return position;
	}

	class BrandViewHolder {
		public TextView title;
		public ImageView icon;
		public ImageView tick;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        BrandViewHolder holder;
		
		CarBrand p = filteredBrands.get(position);

        if (view == null) {
            holder = new BrandViewHolder();
            // Views are found here once per inflated row; the holder saved in the tag lets later
            // binds of a reused row skip findViewById.
            view = inflater.inflate(R.layout.select_brand_item, null);
            holder.title = (TextView) view.findViewById(R.id.tvTitle);
			holder.tick = (ImageView) view.findViewById(R.id.ivTick);
			holder.icon = (ImageView) view.findViewById(R.id.ivIcon);
			holder.title.setTypeface(typeface);
            view.setTag(holder);
        } else
        {
            holder = (BrandViewHolder) convertView.getTag();
        }

        if (holder.title != null) {
            holder.title.setText(p.getBrandEnglishName());
        }

		if (holder.icon != null) {
			// Every row gets the same drawable, whatever the brand.
			holder.icon.setBackgroundResource(R.drawable.add_service_drivercard_no_branding);
		}
        // The tick is hidden on each bind, so a reused row never keeps a tick from earlier.
        holder.tick.setVisibility(View.INVISIBLE);
		return view;
	}

    public Filter getFilter()
    {
        return filter;
    }

    private class BrandFilter extends Filter
    {
        /**
         * Android's Filter calls this off the main thread, then hands the result to publishResults
         * on the main thread.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            // Lower-casing the typed text and each name makes the prefix test ignore case: "Ab"
            // becomes "ab", which keeps "Abc" but not "Cab", and empty text keeps every brand.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();

            // Create a list with the size of allBrands
            int arraySize = allBrands.size();
            List<CarBrand> newValues = new ArrayList<>(arraySize);

            for(int i=0; i<arraySize; i++)
            {
                // Get the current brand for name checking
                CarBrand value = allBrands.get(i);
                String brandName = value.getBrandName();
                String brandEng = value.getBrandEnglishName();

                // Keep brands where either name starts with the typed text
                if (brandName.toLowerCase().startsWith(constraint.toString()) || brandEng.toLowerCase().startsWith(constraint.toString())) {
                    newValues.add(allBrands.get(i));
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
            filteredBrands = (ArrayList<CarBrand>)results.values;
            // The redraw sees the new count and rows, while allBrands stays whole for the next
            // search.
            notifyDataSetChanged();
        }
    }
}
