/*
 * Backs a searchable list of cities. The constructor uses one list as both the full source and the
 * shown subset. getCount, getCity and getView read only the shown subset. CityFilter builds a new
 * subset from the full list by prefix match on the city name and swaps it in. Each row shows the
 * city name and, when there is one, a region name, and its margins are rebuilt on every bind.
 */
package est.driver.items;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import est.auth.Responses.City;
import est.driver.ESTApp;
import est.driver.plus.R;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends BaseAdapter {

    /**
     * Full source list. Filtering always scans this list and never the shown subset, so widening a
     * search term brings hidden cities back.
     */
    private List<City> cities;
    /**
     * Rows currently shown. It starts as the very same list object as cities and is replaced by a
     * new list each time a filter result is published.
     */
    private List<City> visibleCities;
    private Typeface typeface;
    private LayoutInflater inflater;
    private CityFilter filter;

    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById. Any field
     * may be null if the layout lacks that id, which is why getView checks each one.
     */
    private static class CityHolder {
        private TextView cityName;
        private TextView regionName;
        private LinearLayout localityContainer;
    }

    public CityAdapter(Context ctx, List<City> items, Typeface typeface) {
        cities = items;
        visibleCities = items;
        this.typeface = typeface;
        inflater = LayoutInflater.from(ctx);
        filter = new CityFilter();
    }

    @Override
    public int getCount() {
        return visibleCities.size();
    }

    public City getCity(int position) {
        return visibleCities.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getCity(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the shown subset, so the same city gets a different id after
        // filtering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityHolder holder;
        View view = convertView;

        if (view == null) {
            view = inflater.inflate(R.layout.select_city_item, null);
            holder = new CityHolder();
            holder.cityName = (TextView) view.findViewById(R.id.tvCityName);
            holder.regionName = (TextView) view.findViewById(R.id.tvRegionName);
            holder.localityContainer = (LinearLayout) view.findViewById(R.id.llLocalityContainer);
            view.setTag(holder);
        } else {
            // The cast holds because getViewTypeCount is 1, so every recycled view was inflated by
            // this method and tagged with a CityHolder.
            holder = (CityHolder) convertView.getTag();
        }

        City item = visibleCities.get(position);
        if (holder.cityName != null) {
            holder.cityName.setTypeface(typeface);
            holder.cityName.setText(item.getCityName());
            // The name first gets a 12dp top margin and wrapped height. The no-region branch below
            // replaces that with zero margins and full height.
            holder.cityName.setLayoutParams(nameLayoutParams());
        }
        if (holder.regionName != null) {
            // A null region and an empty one are treated alike and hide the region line.
            if (item.getRegionName() != null && !item.getRegionName().equals("")) {
                holder.regionName.setTypeface(typeface);
                holder.regionName.setText(item.getRegionName());
                holder.regionName.setVisibility(View.VISIBLE);

                // With a region, the container is indented 27dp and sized to its content.
                if (holder.localityContainer != null)
                    holder.localityContainer.setLayoutParams(regionLayoutParams());
            } else {
                holder.regionName.setVisibility(View.GONE);

                // Params are set again on every bind because a recycled row may still hold the
                // layout of the other case.
                if (holder.cityName != null)
                    holder.cityName.setLayoutParams(plainLayoutParams());

                if (holder.localityContainer != null)
                    holder.localityContainer.setLayoutParams(containerLayoutParams());
            }
        }

        return view;
    }

    private android.view.ViewGroup.LayoutParams regionLayoutParams() {
        LinearLayout.LayoutParams rvalue = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // dpToPx is reached through the app's current activity, so binding a row needs
        // ESTApp.instance.getActivity() to return a non-null activity.
        rvalue.setMargins(ESTApp.instance.getActivity().dpToPx(27.0F), 0, 0, 0);
        return rvalue;
    }

    private ViewGroup.LayoutParams containerLayoutParams() {
        LinearLayout.LayoutParams rvalue = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rvalue.setMargins(ESTApp.instance.getActivity().dpToPx(27.0F), 0, 0, 0);
        return rvalue;
    }

    private ViewGroup.LayoutParams plainLayoutParams() {
        LinearLayout.LayoutParams rvalue = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rvalue.setMargins(0, 0, 0, 0);
        return rvalue;
    }

    private ViewGroup.LayoutParams nameLayoutParams() {
        LinearLayout.LayoutParams rvalue = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rvalue.setMargins(0, ESTApp.instance.getActivity().dpToPx(12.0F), 0, 0);
        return rvalue;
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
        return filter;
    }

    private class CityFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence filterSeq) {
            // Runs on the Filter's worker thread. Matching is a case-insensitive prefix test on
            // the city name only. An empty term keeps every city, and "mo" keeps "Moscow" but not
            // "Kolomna".
            String term = filterSeq.toString().toLowerCase();
            FilterResults result = new FilterResults();

            List<City> list = cities;
            int count = list.size();
            final ArrayList<City> rvalue = new ArrayList<>(count);

            for (int i = 0; i < count; i++) {
                City city = list.get(i);
                String filterableString = city.getCityName();
                String regionName = city.getRegionName() != null ? city.getRegionName() : "";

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
            // Runs on the UI thread. The new list replaces the shown subset, and
            // notifyDataSetChanged makes the list rebind its rows from it.
            visibleCities = (ArrayList<City>) results.values;
            CityAdapter.this.notifyDataSetChanged();
        }
    }
}
