/*
 * Adapts a list of MenuItem2 for a navigation list with two row types: header rows from
 * navigation_header_title and item rows from navigation_item_counter. Headers report as disabled,
 * so the list does not treat them as clickable. Selection is kept in each MenuItem2 rather than in
 * the adapter. selectItem and clearSelection rewrite those flags and call notifyDataSetChanged, so
 * getView redraws the icons, backgrounds and pressed state.
 */
package est.driver.items;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import est.driver.plus.R;

import java.util.List;

/**
 * Navigation items adapter.
 */
public class MenuAdapter extends BaseAdapter {

    /**
     * The caller's list, held by reference; selectItem and clearSelection change flags on its
     * items.
     */
    private final List<MenuItem2> menuItems;

    public int selectedIndex = 0;

    public int previousIndex = 0;

    private final Context context;
    
	private Typeface titleTypeface;
	private Typeface counterTypeface;

    public MenuAdapter(Context context, List<MenuItem2> menuItems, Typeface titleTypeface, Typeface counterTypeface) {
        this.menuItems = menuItems;
        this.context = context;
		this.titleTypeface = titleTypeface;
		this.counterTypeface = counterTypeface;
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return getMenuItem(position);
    }

    public MenuItem2 getMenuItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the values getItemViewType returns, so a recycled convertView always comes
        // from the same layout as the row being bound.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        MenuItem2 item = getMenuItem(position);
        // 0 for headers and 1 for ordinary items.
        return item.header ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        MenuItem2 item = getMenuItem(position);
        return !item.header;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItem2 item = menuItems.get(position);
            MenuItemHolder holder;

            if (convertView == null) {
                holder = new MenuItemHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                int id = item.header ? R.layout.navigation_header_title : R.layout.navigation_item_counter;
                convertView = inflater.inflate(id, null);

                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.counterView = (TextView) convertView.findViewById(R.id.counter);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                holder.navView = convertView.findViewById(R.id.viewNavigation);
                holder.dividerView = convertView.findViewById(R.id.sideMenuItemDivider);
                // Typefaces are applied only when the row is created; recycled rows keep them.
                holder.titleView.setTypeface(titleTypeface);
                holder.counterView.setTypeface(counterTypeface);
                holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.ns_menu_row);

                convertView.setTag(holder);
            } else {
                holder = (MenuItemHolder) convertView.getTag();
            }

            if (holder.titleView != null)
                holder.titleView.setText(item.title);

            if (holder.counterView != null) {
                // A counter of zero or less hides the badge entirely.
                if (item.counter > 0) {
                    holder.counterView.setVisibility(View.VISIBLE);
                    holder.counterView.setText("" + item.counter);
                } else {
                    holder.counterView.setVisibility(View.GONE);
                }
            }

            if (holder.iconView != null) {
                // A disabledIconRes of 0 means no icon. Otherwise the selected icon wins, then the
                // enabled or disabled icon by clickability; for example, a non-clickable
                // unselected item shows disabledIconRes.
                if (item.disabledIconRes != 0) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    if (item.isSelected()) {
                        holder.iconView.setImageResource(item.selectedIconRes);
                    } else {
                        holder.iconView.setImageResource(
                                (item.isClickable() ? item.enabledIconRes : item.disabledIconRes));
                    }
                } else {
                    holder.iconView.setVisibility(View.GONE);
                }
            }
            if (!item.isClickable()) {
                // ImageView.setAlpha(int) takes 0 to 255, so 76 dims non-clickable items to about
                // 30% opacity. The else branch restores 255 because recycled rows may still carry
                // the dimmed value.
                holder.iconView.setAlpha(76);
                    holder.titleView.setTextColor(Color.parseColor("#404045"));
            }
            else {
                holder.iconView.setAlpha(255);
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.color_text_hint));
            }

            // Header rows skip divider and background handling and keep what their layout defines.
            if (!item.header) {
                if (item.showDivider) {
                    holder.navView.setVisibility(View.VISIBLE);
                } else {
                    holder.navView.setVisibility(View.GONE);
                }

                // Background priority is selected first, then the clickable selector, then the
                // plain side-menu color.
                if (item.isSelected()) {
                    convertView.setBackgroundResource(R.color.color_drivercard_divider);
                } else {
                    if (item.isClickable()) {
                        convertView.setBackgroundResource(R.drawable.selector_item_navigation);
                    } else {
                        convertView.setBackgroundResource(R.color.color_side_menu_background);
                    }
                }
            }
            if (item.isSelected()) {
                // Only selected rows are put into the pressed state here.
                convertView.setPressed(true);
            }

        return convertView;
    }

    /**
     * Leaves exactly one item selected, the one at position; an out-of-range position leaves none
     * selected.
     */
    public void selectItem(int position) {
        for (int i = 0; i < menuItems.size(); i++) {
            if (i == position)
                menuItems.get(i).setSelected(true);
            else
                menuItems.get(i).setSelected(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Unselects every item and refreshes, so no row shows the selected background or icon.
     */
    public void clearSelection() {
        for (MenuItem2 mi : menuItems)
            mi.setSelected(false);
        notifyDataSetChanged();
    }

    class MenuItemHolder {
        public TextView counterView;
        public TextView titleView;
        public ImageView iconView;
        public View navView;
        public LinearLayout rowLayout;
        public View dividerView;
    }
}
