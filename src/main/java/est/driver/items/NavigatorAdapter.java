/*
 * Backs a list of external navigation apps that can be narrowed by a label prefix and reordered
 * with installed apps first. Rows show the app's icon resource and label, a tick for the default
 * app when it is installed, and a cloud mark when it is not installed. The full list and the shown
 * subset start as one list. NavigatorFilter rebuilds the subset from the full list. reload fetches
 * a fresh list from ESTApp.instance.externalNavigator, puts installed apps first and keeps only
 * items that were already shown.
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

import est.driver.ESTApp;
import est.driver.plus.R;
import est.driver.utils.externalNavigation.ExternalNavigator;

import java.util.ArrayList;
import java.util.List;

public class NavigatorAdapter extends BaseAdapter {

    private List<ExternalNavigator> navigators;
    private List<ExternalNavigator> visibleNavigators;
    private NavigatorFilter m_filter = new NavigatorFilter();

    private LayoutInflater inflater;
    private Typeface typeface;
    private Long selectedId = null;

    private final Context context;

    public NavigatorAdapter(Context context, List<ExternalNavigator> navigators, Typeface tf) {
        this.navigators = navigators;
        this.visibleNavigators = navigators;
        this.context = context;
        this.typeface = tf;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return visibleNavigators.size();
    }

    public ExternalNavigator getNavigator(int position) {
        return visibleNavigators.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getNavigator(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the shown subset, not stable navigator identities.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NavigatorHolder holder;
        View view = convertView;
        ExternalNavigator item = visibleNavigators.get(position);

        if (view == null) {
            holder = new NavigatorHolder();

            view = inflater.inflate(R.layout.select_organization_item, null);
            holder.title = (TextView) view.findViewById(R.id.tvOrganizationName);
            holder.icon = (ImageView) view.findViewById(R.id.ivIcon);
            holder.tick = (ImageView) view.findViewById(R.id.ivTick);
            holder.cloud = (ImageView) view.findViewById(R.id.ivCloud);

            holder.title.setTypeface(typeface);

            view.setTag(holder);
        } else {
            holder = (NavigatorHolder) convertView.getTag();
        }

        if (holder.icon != null) {
            // getCode is passed as a drawable resource id, and 0 means there is no icon. The icon
            // is hidden rather than left showing a recycled row's image.
            if (item.getCode() != 0) {
                holder.icon.setBackgroundResource(item.getCode());
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.INVISIBLE);
            }
        }

        if (holder.title != null) {
            String str = item.getLabel();
            holder.title.setText(str);

            // Installed apps never show the cloud, and among them only the default one shows the
            // tick.
            if (item.isInstalled()) {

                if (holder.cloud != null) {
                    holder.cloud.setVisibility(View.INVISIBLE);
                }

                if (holder.tick != null) {
                    if (item.isDefault()) {
                        holder.tick.setVisibility(View.VISIBLE);
                    } else {
                        holder.tick.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // Rows for apps that are not installed always show the cloud and never the tick,
                // whatever isDefault returns.
                holder.tick.setVisibility(View.INVISIBLE);
                holder.cloud.setVisibility(View.VISIBLE);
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
        return m_filter;
    }

    private class NavigatorFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence filterSeq) {
            // Case-insensitive prefix match on the label. An empty term keeps every navigator.
            String term = filterSeq.toString().toLowerCase();
            FilterResults result = new FilterResults();

            List<ExternalNavigator> list = navigators;
            int count = list.size();
            final ArrayList<ExternalNavigator> rvalue = new ArrayList<>(count);

            String filterableString ;
            for (int i = 0; i < count; i++) {

                filterableString = list.get(i).getLabel();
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
            visibleNavigators = (ArrayList<ExternalNavigator>) results.values;
            NavigatorAdapter.this.notifyDataSetChanged();
        }
    }

    class NavigatorHolder {
        public TextView title;
        public ImageView icon;
        public ImageView tick;
        public ImageView cloud;
    }

    // Reloads the navigators, installed ones first, and keeps the current filtering
    public void reload() {
        // The fresh list becomes the full source, so later filtering scans it.
        navigators = ESTApp.instance.externalNavigator.getNavigators();

        List<ExternalNavigator> installed = new ArrayList<>();
        List<ExternalNavigator> notInstalled = new ArrayList<>();

        // The split keeps each group's relative order, so [A not installed, B installed, C
        // installed] becomes [B, C, A].
        for (ExternalNavigator n : navigators) {
            if (n.isInstalled())
                installed.add(n);
            else
                notInstalled.add(n);
        }
        navigators = new ArrayList<>();
        navigators.addAll(installed);
        navigators.addAll(notInstalled);

        List<ExternalNavigator> filtered = new ArrayList<>();

        // Only items already in the shown subset survive. The check uses contains, and so relies
        // on ExternalNavigator's equals. An item that is new in the fresh list stays hidden until
        // the filter runs again. Walking the two groups instead of visibleNavigators gives the
        // shown subset the same installed-first order.
        for( ExternalNavigator n : installed){
            if(visibleNavigators.contains(n))
                filtered.add(n);
        }

        for(ExternalNavigator n : notInstalled){
            if(visibleNavigators.contains(n))
                filtered.add(n);
        }

        visibleNavigators = filtered;

        // Triggers a rebind so the reordered subset and any changed installed or default flags
        // appear.
        notifyDataSetChanged();
    }

}
