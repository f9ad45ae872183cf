/*
 * Feeds a list of companies into list rows, one row per DeviceServerRequest plus one trailing
 * invisible row. setItems copies a collection into the adapter's own list and notifies the list.
 * getView then inflates or reuses a row, caches its widgets in a CompanyViewHolder and fills it
 * with the company name and city. The row whose org id matches the owning Driver's active profile
 * id gets a distinct background.
 */
package est.driver.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import app.driver.common.HeaderTextView;
import est.driver.json.DeviceServerRequest;
import est.driver.plus.R;
import est.driver.user.Driver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;

public class CompanyAdapter extends BaseAdapter {
    /**
     * Cached widgets of one row, stored as the row view's tag; company is the item last bound to
     * the row, or null for the trailing slot.
     */
    public static class CompanyViewHolder {
        public HeaderTextView title;
        public LinearLayout background;

        public DeviceServerRequest company;
    }

    /**
     * Held weakly so the adapter does not keep the Driver alive; getView dereferences it for the
     * active profile id.
     */
    private WeakReference<Driver> ownerRef;

    public ArrayList<DeviceServerRequest> items = new ArrayList<DeviceServerRequest>();

    public CompanyAdapter(LayoutInflater inflater, Driver owner) {
        ownerRef = new WeakReference<Driver>(owner);
    }

    /**
     * Replaces the contents instead of keeping the caller's collection; a null argument just
     * empties the list.
     */
    public void setItems(Collection<DeviceServerRequest> items) {
        this.items.clear();
        if (items != null)
            this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra position past the data: with 3 companies the count is 4, and position 3 maps
        // to null in getItem and is drawn invisible.
        return items == null ? 0 : items.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        return i == items.size() ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CompanyViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            view = inflater.inflate(R.layout.enterlist_item, viewGroup, false);

            holder = new CompanyViewHolder();
            holder.title = (HeaderTextView) view.findViewById(R.id.htvCompany);
            holder.background = (LinearLayout) view.findViewById(R.id.llBG);
            view.setTag(holder);
        } else {
            holder = (CompanyViewHolder) view.getTag();
        }

        DeviceServerRequest item = (DeviceServerRequest) getItem(i);
        holder.company = item;

        if (item == null) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            long currentCompanyId = ownerRef.get().credentials.getActiveProfileId();

            String name = item.getName();
            String city = item.getCityName();

            // A null city leaves the bare name; otherwise name "North" and city "Oslo" give "North
            // (Oslo)".
            if (city != null)
                name += " (" + city + ")";

            holder.title.setText(name);
            if (item.getOrgId() == currentCompanyId)
                holder.background.setBackgroundResource(R.drawable.company_bg_a);
            else
                holder.background.setBackgroundResource(R.drawable.company_bg);
        }

        return view;
    }
}
