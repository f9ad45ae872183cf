/*
 * Drives a grid of SocialNetwork tiles that keeps selected networks first and, when collapsed,
 * ends with a plus tile for showing more. The overridden notifyDataSetChanged sorts the caller's
 * list in place and recounts selections before each refresh. getCount then stores visibleCount,
 * which getView and isAddButtonPosition read, so it has to run before them, as the list widget
 * does. increaseLimit adds one tile to the collapsed size.
 */
package est.driver.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import est.driver.plus.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SocialNetworkAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * The caller's list, reordered in place by every sort.
     */
    private List<SocialNetwork> socialNetworks;

    private Comparator<SocialNetwork> sortComparator;

    private int selectedCount = 0;

    private int visibleCount = 0;

    /**
     * Collapsed size, grown by one on each increaseLimit call.
     */
    private int expandLimit = 5;

    private Context context;


    public SocialNetworkAdapter(Context context, List<SocialNetwork> friends) {
        this.context = context;
        this.socialNetworks = friends;

        inflater = LayoutInflater.from(context);

        // Sorts here, and notifyDataSetChanged sorts again and sets selectedCount.
        sortItems();
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // If all networks are selected, or there are at most expandLimit of them, all are shown.
        // Otherwise it shows the selected ones plus one tile once selectedCount reaches
        // expandLimit - 1, else expandLimit tiles. Example: 8 networks with limit 5 give 5 tiles
        // for 2 selected, 5 for 4 selected and 7 for 6 selected.
        visibleCount = 0;
        if (selectedCount == socialNetworks.size()) {
            visibleCount = selectedCount;
        } else {
            if (socialNetworks.size() < expandLimit + 1) {
                visibleCount = socialNetworks.size();
            } else {
                if (selectedCount >= expandLimit - 1) {
                    visibleCount = selectedCount + 1;
                } else {
                    visibleCount = expandLimit;
                }
            }
        }

        return visibleCount;
    }

    @Override
    public Object getItem(int position) {
        return socialNetworks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public boolean isAddButtonPosition(int position) {
        // True only for the last visible tile while some networks are hidden, using visibleCount
        // from the latest getCount call.
        return position == visibleCount - 1 && visibleCount != socialNetworks.size();
    }

    public void increaseLimit() {
        expandLimit++;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NetworkViewHolder holder;

        SocialNetwork sn;

        if (position == visibleCount - 1 && visibleCount != socialNetworks.size()) {
            // A throwaway unselected tile with the plus icon in both states. It is not in the
            // list, so getItem at this position still returns the real network there.
            sn = new SocialNetwork("addMore", R.drawable.sn_drivercard_plus, R.drawable.sn_drivercard_plus, false);
        }
        else {
            sn = socialNetworks.get(position);
        }

        if(convertView == null){
            holder = new NetworkViewHolder();
            convertView = inflater.inflate(R.layout.gridview_social_network_item, null);

            holder.iconView = (ImageView) convertView.findViewById(R.id.image);
            holder.frameView = (FrameLayout) convertView.findViewById(R.id.frame);

            convertView.setTag(holder);
        } else {
            holder = (NetworkViewHolder) convertView.getTag();
        }


        // Selection decides both the frame background and which of the network's two icons is
        // shown.
        if (sn.isSelected()) {
            holder.frameView.setBackgroundResource(R.drawable.sn_drivercard_filled);
            holder.iconView.setBackgroundResource(sn.getSelectedIconRes());
        } else {
            holder.frameView.setBackgroundResource(R.drawable.sn_drivercard_empty);
            holder.iconView.setBackgroundResource(sn.getUnselectedIconRes());
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        sortItems();
        selectedCount = countSelected();
        super.notifyDataSetChanged();
    }

    /**
     * Count selected items.
     *
     * @return selected network count.
     */
    private int countSelected() {
        int selectedCount = 0;
        if(socialNetworks != null && socialNetworks.size() > 0) {
            for (SocialNetwork sn : socialNetworks) {
                if (sn.isSelected()) selectedCount++;
            }
        }
        return selectedCount;
    }

    /**
     * Sort items using a comparator.
     */
    private void sortItems() {
        if (sortComparator == null) {
            sortComparator = new Comparator<SocialNetwork>() {

                @Override
                public int compare(SocialNetwork sn1, SocialNetwork sn2) {
                    return compareSelected(sn1,sn2);
                }

                int compareSelected(SocialNetwork sn1, SocialNetwork sn2) {
                    // Selected items sort before unselected ones; Collections.sort is stable, so
                    // order within each group is kept.
                    return (sn2.isSelected() ? 1 : 0) - (sn1.isSelected() ? 1 : 0);
                }
            };
        }
        Collections.sort(socialNetworks, sortComparator);
    }

    class NetworkViewHolder {
        public ImageView iconView;
        public FrameLayout frameView;
    }

}
