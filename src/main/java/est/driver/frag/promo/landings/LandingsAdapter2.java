/*
 * Feeds a ListView from one list that mixes Landing objects and DescriptionItem markers, giving
 * each kind its own row layout. getItemViewType maps each element's class to an ItemType ordinal,
 * getView branches on that value, and each bind method reuses a recycled row through a holder kept
 * in the view's tag. Landing rows show a title, a subtitle and a rounded image looked up by name
 * among the drawable resources. Description rows only get the shared typeface.
 */
package est.driver.frag.promo.landings;

import android.content.Context;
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

import est.driver.ESTApp;
import est.driver.items.promo.Landing;
import est.driver.plus.R;

import java.util.List;

public class LandingsAdapter2 extends BaseAdapter {

    private final Context context;
    private LayoutInflater inflater;
    private Typeface typeface;

    /**
     * Holds both kinds of row objects in display order. A position indexes straight into this
     * list, so getItem and getItemId describe the same element.
     */
    private List<Object> items;

    LandingsAdapter2(Context context, List<Object> objects, Typeface typeface) {
        this.items = objects;
        this.context = context;
        this.typeface = typeface;
        inflater = LayoutInflater.from(context);
    }

    public enum ItemType {
        LANDING, DESCRIPTION
    }

    /**
     * Resolves a drawable by its name at runtime. getIdentifier returns 0 when the app package has
     * no resource of that name.
     */
    private static int getDrawableId(Context context, String resourceName) {
        return context.getResources().getIdentifier("drawable/" + resourceName, null, context.getPackageName());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // There are two view types, one per ItemType constant, so the ListView only hands back a
        // recycled row that was built for the same type, and the tag casts in the bind methods
        // match.
        return ItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // Types come from ordinals: a Landing yields 0 and a DescriptionItem yields 1. Any other
        // class also falls to 0.
        Object item = this.items.get(position);
        if (item instanceof Landing) {
            return ItemType.LANDING.ordinal();
        } else if (item instanceof DescriptionItem) {
            return ItemType.DESCRIPTION.ordinal();
        }
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == ItemType.LANDING.ordinal()) {
            return bindLanding(convertView, position);
        }
        return bindDescription(convertView);
    }

    private View bindLanding(View convertView, int position) {
        LandingHolder holder;
        if (convertView == null) {
            // On first use of this row, inflate it, find its three views once and store them in
            // the tag, so later binds skip the lookups.
            convertView = inflater.inflate(R.layout.f_landings_one_element, null);

            holder = new LandingHolder();
            holder.title = (TextView) convertView.findViewById(R.id.txvLandingTitle);
            holder.subtitle = (TextView) convertView.findViewById(R.id.txvLandingSubtitle);
            holder.image = (ImageView) convertView.findViewById(R.id.imvLandingImage);

            convertView.setTag(holder);
        } else {
            holder = (LandingHolder) convertView.getTag();
        }

        Landing landing = (Landing) this.items.get(position);

        // Each view is checked for null because findViewById gives null when the layout lacks that
        // id. The typeface is set on every bind, whether the row is new or reused.
        if (holder.title != null) {
            holder.title.setTypeface(typeface);
            holder.title.setText(landing.getTitle());
        }
        if (holder.subtitle != null) {
            holder.subtitle.setTypeface(typeface);
            holder.subtitle.setText(landing.getSubtitle());
        }
        if (holder.image != null) {
            // The bitmap is decoded again on every bind; nothing caches it between rows.
            holder.image.setImageDrawable(loadDrawable(landing.getImageName()));
        }

        return convertView;
    }

    private View bindDescription(View convertView) {
        DescriptionHolder holder;
        if (convertView == null) {
            // Same holder pattern as landing rows, with a single text view.
            convertView = inflater.inflate(R.layout.landing_list_description, null);
            holder = new DescriptionHolder();
            holder.text = (TextView) convertView.findViewById(R.id.txvSitesForAttractingPeople);
            convertView.setTag(holder);
        } else {
            holder = (DescriptionHolder) convertView.getTag();
        }
        // The description text comes from the layout itself; only the typeface is applied here.
        if (holder.text != null) {
            holder.text.setTypeface(typeface);
        }

        return convertView;
    }

    /**
     * Хелпер для отрисовки изображения лендинга
     *
     * @return {Drawable}
     */
    private Drawable loadDrawable(String image) {
        // Turns the name into an id and the id into a Bitmap, then wraps it in a rounded drawable
        // with a 3-pixel radius and antialiasing.
        int drawable = getDrawableId(context, image);

        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), drawable);

        // Resources for the rounded drawable come from the activity held by ESTApp, while decoding
        // uses the adapter's own context.
        RoundedBitmapDrawable bitmap = RoundedBitmapDrawableFactory.create(ESTApp.instance.getActivity().getResources(), bm);
        bitmap.setCornerRadius(3f);
        bitmap.setAntiAlias(true);

        return bitmap;
    }

    /**
     * Холдер для "одного" лендинга
     */
    private static class LandingHolder {
        private TextView title;
        private TextView subtitle;
        private ImageView image;
    }

    /**
     * Холдер для описания лендинга
     */
    private static class DescriptionHolder {
        private TextView text;
    }

    /**
     * Empty marker: putting an instance in the list makes that position render as the description
     * row.
     */
    static class DescriptionItem {
    }

}
