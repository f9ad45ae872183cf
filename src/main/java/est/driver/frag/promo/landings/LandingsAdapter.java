/*
 * Binds the landing content items to list rows. Each row is inflated once, and its child views are
 * cached in a ViewHolder stored as the view's tag. getView then fills in the title, the score
 * text, a rounded icon named by the item, and the host of the item's first subject URL, and it
 * shows or hides the timer frame. The timer is hidden when the activity's promo item reports a
 * last shared subject id other than -1 and that id belongs to one of the item's subjects.
 * Resources and the activity come from the ESTApp singleton, so both must exist whenever rows are
 * bound.
 */
package est.driver.frag.promo.landings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.items.promo.LandingContent;
import est.driver.items.promo.LandingContentItem;
import est.driver.items.promo.LandingContentItemSubject;
import est.driver.plus.R;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Adapter for Landing content items.
 */
public class LandingsAdapter extends BaseAdapter {

    /**
     * The count, the items and the rows all read content.getItems() on every call, and no separate
     * list is kept here.
     */
    private LandingContent content;
    private Typeface typeface;
    private LayoutInflater inflater;
    private Context context;

    /**
     * The position indexes straight into the item list with no bounds check, so it must lie in
     * 0..getCount()-1.
     */
    public LandingContentItem getItemAt(int position) {
        LandingContentItem item = content.getItems()
                .get(position);

        return item;
    }

    /**
     * Caches the findViewById results for one row. Any field stays null if the inflated layout
     * lacks that id, and getView checks each field before using it.
     */
    private static class ViewHolder {
        private TextView titleView;
        private TextView crtView;
        private TextView estPromoView;
        private ImageView imageView;
        private TimerFrameContent timerView;
    }

    LandingsAdapter(Context context, LandingContent content, Typeface typeface) {
        this.content = content;
        this.typeface = typeface;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Retrieve the needed image resource by its name & the Context.
     */
    private static int getDrawableId(Context context, String imageName) {
        // Resolves the resource by name in the app's own package. For example, imageName "promo1"
        // looks up "drawable/promo1". getIdentifier returns 0 when no drawable has that name.
        return context.getResources().getIdentifier("drawable/" + imageName, null, context.getPackageName());
    }

    @Override
    public int getCount() {
        return content.getItems()
                .size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow an item if the list changes.
        return position;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // On a row's first bind the layout is inflated and its lookups are cached. Recycled rows
        // skip this and read the holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.f_landing_content_one_element, null);

            holder.titleView = (TextView) convertView.findViewById(R.id.txvLandingContentItemTitle);
            holder.crtView = (TextView) convertView.findViewById(R.id.txvLandingContentItemCrt);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imvLandingContentItemImage);
            holder.estPromoView = (TextView) convertView.findViewById(R.id.txvLandingContentItemEstPromo);
            holder.timerView = (TimerFrameContent) convertView.findViewById(R.id.tfTimerFrameContent);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LandingContentItem asUrlItem = content.getItems()
                .get(position);

        if (holder.titleView != null) {
            holder.titleView.setTypeface(typeface);
            holder.titleView.setText(asUrlItem.getTitle());
        }

        if (holder.crtView != null) {
            holder.crtView.setTypeface(typeface);
            // The item's score is formatted into the landing_crt_percent string resource.
            holder.crtView.setText(getResources().getString(R.string.landing_crt_percent, asUrlItem.getScore()));
        }

        if (holder.imageView != null) {
            holder.imageView.setImageDrawable(loadIcon(asUrlItem.getImageName()));
        }

        if (holder.estPromoView != null) {
            holder.estPromoView.setTypeface(typeface);
            // getHost returns null for a malformed URL, and TextView shows null as empty text.
            holder.estPromoView.setText(getHost(asUrlItem));
        }

        if (holder.timerView != null) {
            // -1 means that no subject has been recorded as shared.
            int selectedId = getEstActivity().getPromoItem()
                     .getLastSharedSubjectId();

            // For example, selectedId 7 and subjects with ids 3 and 7 give hide = true. With
            // selectedId -1 the timer stays visible for every item.
            boolean hide = selectedId != -1 && hasSubjectWithId(asUrlItem, selectedId);

            // Visibility is set on every bind, so a recycled row shows the timer for other items.
            holder.timerView.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        }

        return convertView;
    }

    private ESTActivity getEstActivity() {
        return ESTApp.instance.getActivity();
    }

    private Resources getResources() {
        return ESTApp.instance.getResources();
    }

    /**
     * Uses only the first subject's URL, so an item with no subjects fails at get(0). Returns null
     * on a malformed URL, and otherwise returns the URL's host part.
     */
    private String getHost(LandingContentItem item) {
        URL linkUrl;
        try {
            linkUrl = new URL(item.getSubjects().get(0).getUrl());
        } catch (MalformedURLException e) {
            e.printStackTrace();

            return null;
        }

        return linkUrl.getHost();
    }

    /**
     * Loads the drawable resource with the given name as a rounded drawable.
     *
     * @param resourceName icon name to load
     * @return the loaded icon
     */
    private Drawable loadIcon(String resourceName) {

        // A new bitmap is decoded on every bind with no caching, so rows that scroll back into
        // view decode their icon again.
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), LandingsAdapter.getDrawableId(context, resourceName));
        RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getEstActivity().getResources(), bm);
        // The corner radius is given in pixels, not dp.
        dr.setCornerRadius(3.0f);
        dr.setAntiAlias(true);
        return dr;
    }

    /**
     * Linear scan over the subjects that returns true at the first id match.
     */
    private boolean hasSubjectWithId(LandingContentItem item, int i) {
        for (LandingContentItemSubject subject : item.getSubjects()) {
            if (subject.getId() == i) {
                return true;
            }
        }

        return false;
    }

    /**
     * There is a single view type, so any recycled row can be rebound to any position.
     */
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

}
