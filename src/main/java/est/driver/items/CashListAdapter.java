/*
 * Backs a list view. setItems replaces the whole row list and asks the view to redraw, and getView
 * fills recycled rows through a holder kept in the view's tag. Each row's text and background are
 * set on every bind, so a recycled row never keeps another region's look. The holder also keeps
 * the bound MapCash, so whoever has a row view can reach its entry through the tag.
 */
package est.driver.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import app.driver.common.HeaderTextView;
import est.driver.plus.R;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Rows of the map cache list: one per cached region (type 0 the connection's own region, shown
 * highlighted; type 1 others) with its loaded and total tile counts, and last the type 2 row that
 * opens the region selection.
 */
public class CashListAdapter extends BaseAdapter {

    /**
     * One row's data. The short constructor leaves every text null, which suits type 2 because its
     * text comes from a string resource instead.
     */
    public static class MapCash {
        public int type;
        public String fileName;
        public String name;
        /**
         * Shown as given between the name and the total: name Moscow, loaded 10 and total 40 give
         * Moscow 10/40.
         */
        public String loaded;
        public String error;
        public String total;

        public MapCash(int type, String fileName, String name, String loaded, String error, String total) {
            this.type = type;
            this.fileName = fileName;
            this.name = name;
            this.loaded = loaded;
            this.error = error;
            this.total = total;
        }

        public MapCash(int type) {
            this.type = type;
        }
    }

    /**
     * Kept in the row's tag so that findViewById runs only when a row is first inflated.
     */
    public static class ViewHolder {
        public HeaderTextView title;
        public LinearLayout background;

        public MapCash cash;
    }

    private final Context context;
    /**
     * 0 or less leaves the row height from the layout.
     */
    private final int itemHeight;
    private final ArrayList<MapCash> items = new ArrayList<MapCash>();

    /**
     * A positive itemHeight gives every row that height.
     */
    public CashListAdapter(Context context, int itemHeight) {
        this.context = context;
        this.itemHeight = itemHeight;
    }

    public void setItems(Collection<MapCash> items) {
        this.items.clear();
        // Copied into the adapter's own list, so later changes to the given collection do not
        // reach the rows until setItems runs again.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not follow an entry across setItems.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.enterlist_item, viewGroup, false);
            // Set only on fresh rows; recycled rows keep the params they got here.
            if (itemHeight > 0) view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
            holder = new ViewHolder();
            holder.title = (HeaderTextView) view.findViewById(R.id.htvCompany);
            holder.background = (LinearLayout) view.findViewById(R.id.llBG);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        MapCash cash = items.get(i);
        holder.cash = cash;
        // Type 2 ignores name and counts. For types 0 and 1, string concatenation shows any null
        // field as the word null.
        if (cash.type == 2) {
            holder.title.setText(R.string.cabinet_selregion);
        } else {
            holder.title.setText(cash.name + " " + cash.loaded + "/" + cash.total);
        }
        // Only type 0 gets the highlighted background; types 1 and 2 share the plain one.
        holder.background.setBackgroundResource(cash.type == 0 ? R.drawable.company_bg_a : R.drawable.company_bg);
        return view;
    }
}
