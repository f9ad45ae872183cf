/*
 * Lists ReferenceRateRequest entries as rows showing a name, a current value out of a maximum, and
 * a colour pair for the current value chosen by comparing it with that maximum. Like the company
 * list, it holds its own copy of the items filled by setItems. It also reports one extra trailing
 * position that is drawn invisible.
 */
package est.driver.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.driver.common.HeaderTextView;
import est.driver.json.ReferenceRateRequest;
import est.driver.plus.R;
import est.driver.user.Driver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RateAdapter extends BaseAdapter {
    public static class RateViewHolder {
        public TextView title;
        public HeaderTextView rate;
        public TextView maxRate;
    }

    /**
     * Held weakly so the adapter does not keep the Driver alive.
     */
    private WeakReference<Driver> ownerRef;

    public RateAdapter(LayoutInflater inflater, Driver owner) {
        ownerRef = new WeakReference<Driver>(owner);
    }

    public ArrayList<ReferenceRateRequest> items = new ArrayList<ReferenceRateRequest>();

    /**
     * Copies into the adapter's own list; null just clears it, and the list is notified either
     * way.
     */
    public void setItems(List<ReferenceRateRequest> items) {
        this.items.clear();
        if (items != null)
            this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Data size plus one; the last position, where the index equals the size, returns null
        // from getItem.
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
        // The holder is created once per inflated view and recovered from the tag on reuse.
        RateViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            view = inflater.inflate(R.layout.rateslist_item, viewGroup, false);

            holder = new RateViewHolder();
            holder.title = (TextView) view.findViewById(R.id.tvTitle);
            holder.rate = (HeaderTextView) view.findViewById(R.id.tvRate);
            holder.maxRate = (TextView) view.findViewById(R.id.tvMaxRate);
            view.setTag(holder);
        } else {
            holder = (RateViewHolder) view.getTag();
        }

        ReferenceRateRequest item = (ReferenceRateRequest) getItem(i);
        if (item == null) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            holder.title.setText(item.getName());
            // defaultMax may be null, which counts as 0; the row then reads, for example, "3" and
            // "/5".
            int current = item.defaultMax != null ? item.defaultMax : 0;
            holder.rate.setText(Integer.toString(current));
            holder.maxRate.setText("/" + Integer.toString(item.getMax()));

            // With a positive maximum there are three states: 0 gets one pair, reaching the
            // maximum gets a second pair, and anything between, such as 3 of 5, gets the third.
            if (item.getMax() > 0) {
                if (current == 0) {
                    holder.rate.setColors(0xffe47612, 0xff8c2a06);
                } else if (current == item.getMax()) {
                    holder.rate.setColors(0xffa0da86, 0xff3b7b25);
                } else {
                    holder.rate.setColors(0xfff8e512, 0xffe79609);
                }
            } else {
                // With no positive maximum, 0 takes the same pair as a full positive rate, and any
                // other value takes the same pair as an empty one.
                if (current == 0) {
                    holder.rate.setColors(0xffa0da86, 0xff3b7b25);
                } else {
                    holder.rate.setColors(0xffe47612, 0xff8c2a06);
                }

            }
        }

        return view;
    }
}
