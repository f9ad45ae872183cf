/*
 * Shows service options in a grid, with filled options (quantity above zero) sorted first. When
 * not every option can be shown, the last visible cell becomes an "add" tile. notifyDataSetChanged
 * sorts again and recounts the filled options. getCount then derives visibleCount from that count,
 * and getView uses visibleCount to decide which cell is the add tile. Sorting reorders the
 * caller's list in place.
 */
package est.driver.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import est.driver.model.ServiceOption;
import est.driver.plus.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SocialNetworkAdapter2 extends BaseAdapter {

    private Context context;
    private List<ServiceOption> items;

    /**
     * Cached by notifyDataSetChanged and read by getCount, so it is correct only after a notify.
     */
    private int filledCount = 0;

    /**
     * Written by getCount and read by getView, so getView relies on getCount having run for the
     * current data.
     */
    private int visibleCount = 0;
    private int maxVisible = 5;


    private LayoutInflater inflater;

    public SocialNetworkAdapter2(Context context, List<ServiceOption> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        sortItems();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With maxVisible 5: if all items are filled, all are shown; 5 or fewer items are all
        // shown; otherwise 4 or more filled gives filled+1 cells, and fewer gives 5. For example,
        // 8 items with 2 filled give 5 cells, and 8 items with 6 filled give 7 cells.
        visibleCount = 0;
        if (filledCount == items.size()) {
            visibleCount = filledCount;
        } else {
            if (items.size() < maxVisible+1) {
                visibleCount = items.size();
            } else {
                if (filledCount >= maxVisible-1) {
                    visibleCount = filledCount+1;
                } else {
                    visibleCount = maxVisible;
                }
            }
        }
        return visibleCount;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ServiceOption item = null;

        // The last cell is the add tile only when some items are hidden. When every item fits,
        // visibleCount equals the size and there is no add tile.
        if (i == visibleCount - 1 && visibleCount != items.size()) {
            item = null; // добавить другое
        } else {
            item = (ServiceOption) getItem(i);
        }

        SocialViewHolder socialViewHolder;

        if (view == null) {
            socialViewHolder = new SocialViewHolder();
            view = inflater.inflate(R.layout.gridview_social_network_item, null);
            socialViewHolder.image = (ImageView) view.findViewById(R.id.image);
            socialViewHolder.addIconView = (ImageView) view.findViewById(R.id.addIcon);
            socialViewHolder.frame = (FrameLayout) view.findViewById(R.id.frame);
            view.setTag(socialViewHolder);
        } else {
            socialViewHolder = (SocialViewHolder) view.getTag();
        }

        if (item != null) {

            // Filled options get the filled frame and iconFor(4); empty ones get the empty frame
            // and iconFor(3).
            if (item.quantity > 0) {
                socialViewHolder.frame.setBackgroundResource(R.drawable.sn_drivercard_filled);
                socialViewHolder.image.setBackgroundResource(item.iconFor(4));
            } else {
                socialViewHolder.frame.setBackgroundResource(R.drawable.sn_drivercard_empty);
                socialViewHolder.image.setBackgroundResource(item.iconFor(3));
            }

            socialViewHolder.addIconView.setVisibility(View.INVISIBLE);
        } else {
            socialViewHolder.addIconView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorting happens before counting, and then the base class tells observers to rebind.
        sortItems();
        filledCount = countFilled();
        super.notifyDataSetChanged();
    }

    private int countFilled() {
        // Null or empty items give 0.
        if (items != null && items.size() > 0) {
            int sum = 0;
            for (ServiceOption so : items) {
                if (so.quantity > 0) sum++;
            }
            return sum;
        }

        return 0;
    }

    private Comparator<ServiceOption> comparator;

    private void sortItems(){
        if (comparator == null) {
            comparator = new Comparator<ServiceOption>() {
                @Override
                public int compare(ServiceOption lhs, ServiceOption rhs) {
                    return compareOptions(lhs, rhs);
                }

                public int compareOptions(ServiceOption a, ServiceOption b) {

                    // Filled options rank before empty ones, and the comparator sees no other
                    // difference. Collections.sort is stable, so the original order is kept within
                    // each group.
                    int av = a.quantity > 0 ? 1 : 0;
                    int bv = b.quantity > 0 ? 1 : 0;

                    return bv - av;
                }
            };
        }

        Collections.sort(items, comparator);
    }



    class SocialViewHolder {
        public ImageView image;
        public ImageView addIconView;
        public FrameLayout frame;
    }
}
