/*
 * Backs a searchable list of car model lines. Each row shows getModelLineName with the same fixed
 * icon and a hidden tick. The full list and the shown subset start as one list. ModelLineFilter
 * keeps the model lines whose name starts with the typed term, ignoring case, and publishes them
 * as the new shown subset.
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

import est.auth.Responses.CarModelLine;
import est.driver.plus.R;

import java.util.ArrayList;
import java.util.List;

public class ModelLineAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<CarModelLine> models;
    private List<CarModelLine> visibleModels;
    /**
     * Built at field initialisation, so getFilter can be used right after construction.
     */
    private ModelLineFilter m_filter = new ModelLineFilter();
    private final Context context;
    private Typeface typeface;

    class ModelLineHolder {
        public TextView title;
        public ImageView tick;
        public ImageView icon;
    }

    public ModelLineAdapter(Context context, List<CarModelLine> modelLines, Typeface typeface) {
        models = modelLines;
        visibleModels = modelLines;
        this.context = context;
        this.typeface = typeface;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return visibleModels.size();
    }

    public CarModelLine getModelLine(int position) {
        return visibleModels.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getModelLine(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the shown subset, so they shift whenever a filter result is
        // published.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ModelLineHolder holder;
        View view = convertView;
        CarModelLine item = visibleModels.get(position);

        if (view == null) {
            holder = new ModelLineHolder();

            view = inflater.inflate(R.layout.select_modelline_item, null);
            holder.title = (TextView) view.findViewById(R.id.tvTitle);
            holder.tick = (ImageView) view.findViewById(R.id.ivTick);
            holder.icon = (ImageView) view.findViewById(R.id.ivIcon);

            // The typeface is applied once, when the row is inflated. Recycled rows keep it.
            holder.title.setTypeface(typeface);

            view.setTag(holder);
        } else {
            // The cast holds because there is a single view type, so every recycled row carries a
            // ModelLineHolder.
            holder = (ModelLineHolder) convertView.getTag();
        }

        if (holder.title != null)
            holder.title.setText(item.getModelLineName());

        if (holder.icon != null) {
            // Every row gets the same background drawable, whatever the item is.
            holder.icon.setBackgroundResource(R.drawable.add_service_drivercard_no_branding);
        }

        // The tick is hidden on every bind, so this adapter never shows a row as ticked.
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

    private class ModelLineFilter extends Filter {
        @Override
        protected Filter.FilterResults performFiltering(CharSequence filterSeq) {
            // Prefix match on lowercased names. An empty term keeps every model line, and "a"
            // keeps names that start with "A" or "a". The source is always the full list models.
            String term = filterSeq.toString().toLowerCase();
            Filter.FilterResults result = new Filter.FilterResults();

            List<CarModelLine> list = models;
            int count = list.size();
            final ArrayList<CarModelLine> rvalue = new ArrayList<>(count);

            String filterableString;
            for (int i = 0; i < count; i++) {
                filterableString = list.get(i).getModelLineName();

                if (filterableString.toLowerCase().startsWith(term)) {
                    rvalue.add(list.get(i));
                }
            }

            result.values = rvalue;
            result.count = rvalue.size();

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // Runs on the UI thread. It swaps in the new subset and notifies the list so the rows
            // rebind.
            visibleModels = (ArrayList<CarModelLine>) results.values;

            ModelLineAdapter.this.notifyDataSetChanged();
        }
    }

}
