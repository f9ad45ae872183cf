/*
 * Backs a searchable country picker whose rows show the country name, optionally the phone code,
 * and a flag looked up by country id. The full list and the shown subset start as one list.
 * CountryFilter scans the full list for a substring of either the country name or a static string
 * of other names stored for that id, then publishes a new subset. Both static maps are keyed by
 * the value of getCountryId, so an id missing from a map gets no flag, or no extra names.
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

import est.auth.Responses.Country;
import est.driver.plus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CountryAdapter extends BaseAdapter {

    /**
     * Flag drawable for each country id. An id not present here hides the icon rather than showing
     * a placeholder.
     */
    private static final Map<Long, Integer> flagResources = new HashMap<>();
    /**
     * Comma-separated alternative names for each id, in Cyrillic and Latin script. Each entry is
     * searched as a single string, so a term matching any part of any listed name keeps the
     * country. An id with a flag but no entry here, such as 31, is matched only on getCountryName.
     */
    private static final Map<Long, String> names;

    static {
        flagResources.put(643L, R.drawable.flag_russ);
        flagResources.put(398L, R.drawable.flag_kaz);
        flagResources.put(112L, R.drawable.flag_bel);
        flagResources.put(804L, R.drawable.flag_ukr);
        flagResources.put(840L, R.drawable.flag_usa);
        flagResources.put(620L, R.drawable.flag_port);
        flagResources.put(417L, R.drawable.flag_kyr);
        flagResources.put(496L, R.drawable.flag_mon);
        flagResources.put(268L, R.drawable.flag_geo);
        flagResources.put(233L, R.drawable.flag_est);
        flagResources.put(498L, R.drawable.flag_mol);
        flagResources.put(860L, R.drawable.flag_uzb);
        flagResources.put(51L, R.drawable.flag_arm);
        flagResources.put(203L, R.drawable.flag_cze);
        flagResources.put(104L, R.drawable.flag_mya);
        flagResources.put(826L, R.drawable.flag_gbr);
        flagResources.put(795L, R.drawable.flag_turkm);
        flagResources.put(762L, R.drawable.flag_tjk);
        flagResources.put(31L, R.drawable.flag_aze);

        names = new HashMap<>();
        names.put(643L, "Россия, РФ, Russia");
        names.put(398L, "Казахстан, РК, Kazakhstan");
        names.put(112L, "Белоруссия, Belarus");
        names.put(804L, "Украина, Ukraine");
        names.put(840L, "США, Америка, USA, United States America");
        names.put(620L, "Португалия, Portugal");
        names.put(417L, "Киргизия, Кыргызстан, Kyrgyzstan");
        names.put(496L, "Монголия, Mongolia");
        names.put(268L, "Грузия, Georgia");
        names.put(233L, "Эстония, Estonia");
        names.put(498L, "Молдавия, Молдова, Moldova");
        names.put(860L, "Узбекистан, Uzbekistan");
        names.put(51L, "Армения, Armenia");
        names.put(203L, "Чехия, Czechia, Czech Republic");
        names.put(104L, "Мьянма, Бирма, Myanmar, Burma");
        names.put(826L, "Великобритания, Англия, United Kingdom, GreatBritain, England");
        names.put(795L, "Туркмения, Туркменистан, Turkmenistan");
        names.put(762L, "Таджикистан, Республика Таджикистан, Tajikistan");
    }

    /**
     * Created when the field is initialised, before the constructor body runs, so getFilter
     * returns a filter from the start.
     */
    private CountryFilter filter = new CountryFilter();
    private LayoutInflater inflater;
    private List<Country> countries;
    private List<Country> visibleCountries;
    private final Context context;
    /**
     * Fixed for the life of the adapter, so a code view hidden here never has to be made visible
     * again for a recycled row.
     */
    private boolean showCode;
    private Typeface titleTypeface;
    private Typeface codeTypeface;

    class CountryHolder {
        public TextView title;
        public TextView code;
        public ImageView icon;
    }

    public CountryAdapter(Context context, List<Country> countries, Typeface titleTypeface, Typeface codeTypeface, boolean showContryCode) {
        this.countries = countries;
        visibleCountries = countries;
        this.context = context;
        this.titleTypeface = titleTypeface;
        this.codeTypeface = codeTypeface;
        this.showCode = showContryCode;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return visibleCountries.size();
    }

    public Country getCountry(int position) {
        return visibleCountries.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getCountry(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CountryHolder holder;
        View view = convertView;
        Country item = visibleCountries.get(position);

        if (view == null) {
            holder = new CountryHolder();

            view = inflater.inflate(R.layout.select_country_code_item, null);
            holder.title = (TextView) view.findViewById(R.id.tvTitle);
            holder.code = (TextView) view.findViewById(R.id.tvCode);
            holder.icon = (ImageView) view.findViewById(R.id.ivIcon);

            // Typefaces are set only when a row is inflated. Recycled rows keep them, since they
            // do not vary per item.
            holder.title.setTypeface(titleTypeface);
            holder.code.setTypeface(codeTypeface);

            view.setTag(holder);
        } else {
            // The cast holds because there is a single view type, so every recycled view carries a
            // CountryHolder.
            holder = (CountryHolder) convertView.getTag();
        }

        if (holder.title != null)
            holder.title.setText(item.getCountryName());

        if (showCode) {
            if (holder.code != null)
                holder.code.setText(item.getPhoneCode());
        } else {
            holder.code.setVisibility(View.INVISIBLE);
        }

        if (holder.icon != null) {
            // Visibility is set in both branches because a recycled row may still be showing
            // another country's flag.
            if (flagResources.containsKey(item.getCountryId())) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(flagResources.get(item.getCountryId()));
            } else {
                holder.icon.setVisibility(View.INVISIBLE);
            }
        }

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
        return filter;
    }

    private class CountryFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence filterSeq) {
            // Case-insensitive substring match on both strings, not a prefix match. For example,
            // "usa" keeps the country with id 840 through its alternative names even when
            // getCountryName is in Cyrillic. An empty term keeps every country.
            String term = filterSeq.toString().toLowerCase();
            FilterResults result = new FilterResults();

            List<Country> list = countries;
            int count = list.size();
            final ArrayList<Country> rvalue = new ArrayList<>(count);

            for (int i = 0; i < count; i++) {
                Country country = list.get(i);
                String filterableString = country.getCountryName();

                // Falls back to an empty string, which contains only the empty term. Such
                // countries therefore match on their own name alone.
                String foreignName = names.containsKey(list.get(i).getCountryId()) ? names.get(country.getCountryId()) : "";

                if (filterableString.toLowerCase().contains(term) || foreignName.toLowerCase().contains(term)) {
                    rvalue.add(list.get(i));
                }
            }

            result.values = rvalue;
            result.count = rvalue.size();

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // On the UI thread, replaces the shown subset and triggers a rebind. getItemId
            // positions then refer to the new subset.
            visibleCountries = (ArrayList<Country>) results.values;
            CountryAdapter.this.notifyDataSetChanged();
        }

    }

}
