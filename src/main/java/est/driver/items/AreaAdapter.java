/*
 * Binds a list of ReferenceAreaRequest entries to rows of R.layout.arealist_item and adds one
 * extra trailing row that is always drawn invisible. setAreas replaces the contents and refreshes
 * the list. getView reads the Driver through a weak reference, shows a count taken from
 * user.tariffCache.findItem, and picks a highlighted or plain style. That style comes from
 * comparing the area id with driverState.getStartTime() and from tariffCache.countMatches. While
 * the Driver has been collected, every row is hidden but keeps its place.
 */
package est.driver.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.driver.common.HeaderTextView;
import est.driver.json.NdaRequest;
import est.driver.json.ReferenceAreaRequest;
import est.driver.plus.R;
import est.driver.user.Driver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Area items adapter.
 */
public class AreaAdapter extends BaseAdapter {
    /**
     * Public and mutable, and read directly by getCount and getItem, so direct edits only appear
     * after notifyDataSetChanged; setAreas does that for you.
     */
    public ArrayList<ReferenceAreaRequest> areas = new ArrayList<>();
    /**
     * Held weakly so the adapter does not keep the Driver alive; getView hides rows once get()
     * returns null.
     */
    private WeakReference<Driver> userRef;

    public AreaAdapter(final LayoutInflater inflater, Driver user) {
        userRef = new WeakReference<>(user);
    }

    /**
     * Copies into the adapter's own list rather than keeping the caller's list, and null just
     * empties it.
     */
    public void setAreas(List<ReferenceAreaRequest> newAreas) {
        this.areas.clear();
        if (newAreas != null) {
            this.areas.addAll(newAreas);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (this.areas == null) {
            return 0;
        }
        // One row past the last area: with 3 areas this returns 4, and position 3 maps to null in
        // getItem and is drawn invisible.
        return this.areas.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The trailing position yields null; any higher position throws from ArrayList.get.
        if (position == areas.size()) {
            return null;
        }
        return this.areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AreaHolder ah;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.arealist_item, parent, false);

            ah = new AreaHolder();
            ah.titleView = (HeaderTextView)convertView.findViewById(R.id.htvArea);
            ah.countView = (TextView) convertView.findViewById(R.id.tvCount);
            ah.backgroundView = (FrameLayout) convertView.findViewById(R.id.flBG);
            ah.hereIcon = (ImageView) convertView.findViewById(R.id.ivImHere);
            convertView.setTag(ah);
        } else {
            ah = (AreaHolder) convertView.getTag();
        }

        Driver user = userRef.get();
        ReferenceAreaRequest area = (ReferenceAreaRequest) this.getItem(position);
        // Covers both the trailing row and every row once the Driver is gone; INVISIBLE keeps the
        // row's space in the list.
        if (area == null || user == null) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);

            ah.areaId = area.getId();
            ah.titleView.setText(area.getName());
            // An area with no cached entry shows a count of "0".
            NdaRequest ndaReq = user.tariffCache.findItem(area.getId());
            if (ndaReq == null) {
                ah.countView.setText("0");
            } else {
                ah.countView.setText("" + ndaReq.getCount());
            }

            // The area whose id equals this state value gets the active background, the
            // highlighted colors and the here icon.
            if (area.getId() == user.driverState.getStartTime()) {
                ah.backgroundView.setBackgroundResource(R.drawable.company_bg_a);
                ah.titleView.setColors(0xfffae7bf, 0xfff8ba34);
                ah.hereIcon.setVisibility(View.VISIBLE);
            } else {
                long currentAreaId = user.driverState.getStartTime();
                // Result 0 gives the plain background with grey colors, 1 the plain background
                // with highlighted colors, and any other value the same look as the current area,
                // icon included.
                int compare = user.tariffCache.countMatches(area.getId(), currentAreaId);
                if (compare == 0) {
                    ah.backgroundView.setBackgroundResource(R.drawable.company_bg);
                    ah.titleView.setColors(0xffffffff, 0xffb4babb);
                    ah.hereIcon.setVisibility(View.GONE);
                } else if (compare == 1) {
                    ah.backgroundView.setBackgroundResource(R.drawable.company_bg);
                    ah.titleView.setColors(0xfffae7bf, 0xfff8ba34);
                    ah.hereIcon.setVisibility(View.GONE);
                } else {
                    ah.backgroundView.setBackgroundResource(R.drawable.company_bg_a);
                    ah.titleView.setColors(0xfffae7bf, 0xfff8ba34);
                    ah.hereIcon.setVisibility(View.VISIBLE);
                }
            }

        }

        return convertView;
    }

    /**
     * Cached in the row's tag so recycled rows skip the findViewById calls; areaId records the
     * last bound area.
     */
    static public class AreaHolder {
        public long areaId;
        public FrameLayout backgroundView;
        public HeaderTextView titleView;
        public TextView countView;
        public ImageView hereIcon;
    }

}
