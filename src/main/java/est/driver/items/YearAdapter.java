/*
 * Backs a searchable year picker. The constructor builds a fixed list of 31 years counting down
 * from the current year. Rows show each year as text, with the icon and tick hidden. YearFilter
 * keeps the years whose decimal text starts with the typed term and publishes them as the shown
 * subset, which at first is the full list itself.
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
import java.util.Calendar;
import java.util.List;

public class YearAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Integer> years;
    private List<Integer> visibleYears;
    private YearFilter m_filter = new YearFilter();
    private final Context context;
    private Typeface typeface;

    class YearHolder {
        public TextView title;
        public ImageView tick;
        public ImageView icon;
    }

    public YearAdapter(Context context, Typeface typeface) {
        years = createYears();
        visibleYears = years;
        this.context = context;
        this.typeface = typeface;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Years start at the current calendar year, never below 2019, and run down 31 values, newest
     * first. With a device clock set before 2019, the list runs from 2019 down to 1989.
     */
    private ArrayList<Integer> createYears() {

        ArrayList<Integer> rvalue = new ArrayList<>();

        int startYear = Calendar.getInstance().get(Calendar.YEAR);
        startYear = startYear < 2019 ? 2019 : startYear;
        for (int i = 0; i < 31; i++) {
            rvalue.add(startYear - i);
        }

        return rvalue;
    }

    @Override
    public int getCount() {
        return visibleYears.size();
    }

    public Integer getYear(int position) {
        return visibleYears.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getYear(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the shown subset, so a year's id changes after filtering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final YearHolder holder;
        View view = convertView;
        Integer item = visibleYears.get(position);

        if (view == null) {
            holder = new YearHolder();

            // Reuses the select_brand_item layout. Its icon and tick are hidden on every bind
            // below.
            view = inflater.inflate(R.layout.select_brand_item, null);
            holder.title = (TextView) view.findViewById(R.id.tvTitle);
            holder.tick = (ImageView) view.findViewById(R.id.ivTick);
            holder.icon = (ImageView) view.findViewById(R.id.ivIcon);

            holder.title.setTypeface(typeface);

            view.setTag(holder);
        } else {
            // The cast holds because there is a single view type, so every recycled row carries a
            // YearHolder.
            holder = (YearHolder) convertView.getTag();
        }

        if (holder.title != null) {
            // Concatenating with an empty string turns the Integer into its decimal text.
            holder.title.setText(item + "");
        }

        if (holder.icon != null)
            holder.icon.setVisibility(View.INVISIBLE);

        holder.tick.setVisibility(View.INVISIBLE);

        return view;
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

    public Filter getFilter() {
        return m_filter;
    }

    private class YearFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence filterSeq) {
            String term = filterSeq.toString().toLowerCase();
            FilterResults result = new FilterResults();

            List<Integer> list = years;
            int count = list.size();
            final ArrayList<Integer> rvalue = new ArrayList<>(count);

            String filterableString;

            for (int i = 0; i < count; i++) {
                // Matching works on the decimal text. In the 2019-start case, "199" keeps 1990 to
                // 1999 and "2" keeps 2000 to 2019. Lowercasing has no effect on digits, and an
                // empty term keeps every year.
                filterableString = "" + list.get(i);

                if (filterableString.toLowerCase().startsWith(term)) {
                    rvalue.add(list.get(i));
                }
            }

            result.values = rvalue;
            result.count = rvalue.size();

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. It replaces the shown subset and notifies the list to rebind.
            visibleYears = (ArrayList<Integer>) results.values;
            YearAdapter.this.notifyDataSetChanged();
        }

    }

}
