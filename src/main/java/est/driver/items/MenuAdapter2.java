/*
 * Shows a flat list of MenuItem2 entries as context-menu rows whose background shape depends on
 * the row's position in the list. MenuItem2 is a tree node carrying a label, an icon resource, an
 * Action callback and lazily created children. The adapter renders whatever list is assigned to
 * its public items field, and reuses row views through MenuViewHolder tags.
 */
package est.driver.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import est.driver.plus.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MenuAdapter2 extends BaseAdapter {
    static public class MenuViewHolder {
        public TextView text;
        public FrameLayout plate;

        public MenuItem2 item;
    }

    static public class MenuItem2 {
        public MenuItem2(String text, int iconRes, Action action) {
            this.text = text;
            this.icon = iconRes;
            this.action = action;
        }

        /**
         * Creates the child list on first use, appends a new node and returns the child, not this
         * node, so chained calls descend one level each.
         */
        public MenuItem2 add(String text, int iconRes, Action action) {
            if (children == null) {
                children = new ArrayList<MenuItem2>();
            }
            MenuItem2 child = new MenuItem2(text, iconRes, action);
            children.add(child);
            return child;
        }

        public MenuItem2 addItem(String text, int iconRes, Action action) {
            return add(text, iconRes, action);
        }

        public interface Action {
            void perform();
        }

        public String text;
        public int icon;
        public Action action;
        public ArrayList<MenuItem2> children;
    }

    public ArrayList<MenuItem2> items;
    /**
     * Weakly held; when it has been cleared and no recycled view is passed in, getView returns
     * null instead of inflating a row.
     */
    WeakReference<LayoutInflater> inflaterRef;

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        // Expects 0 <= i < getCount(), which also means items is non-null by the time this runs.
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MenuViewHolder holder;
        if (view == null) {
            // Inflation happens only for new views; recycled ones reuse the holder from their tag.
            LayoutInflater inflater = inflaterRef.get();
            if (inflater == null)
                return null;

            view = inflater.inflate(R.layout.menu_item, viewGroup, false);

            holder = new MenuViewHolder();
            holder.text = (TextView) view.findViewById(R.id.tvText);
            holder.plate = (FrameLayout) view.findViewById(R.id.flPlate);

            view.setTag(holder);
        } else {
            holder = (MenuViewHolder) view.getTag();
        }

        MenuItem2 item = (MenuItem2) getItem(i);
        holder.item = item;

        // A null entry in items yields an invisible placeholder row.
        if (item == null) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            holder.text.setText(item.text);

            // First check wins: a single-item menu gets the top shape, two items get top then
            // bottom, and only the positions between them get the middle shape.
            if (i == 0) {
                holder.plate.setBackgroundResource(R.drawable.context_menu_top);
            } else if (i == items.size() - 1) {
                holder.plate.setBackgroundResource(R.drawable.context_menu_bottom);
            } else {
                holder.plate.setBackgroundResource(R.drawable.context_menu_middle);
            }
        }

        return view;
    }
}
