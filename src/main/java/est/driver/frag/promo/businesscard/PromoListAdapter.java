/*
 * Feeds a ListView from a mixed list of business card rows and description rows. Each row's type
 * is chosen from the class of its item, and getView passes the row to the bind method for that
 * type. Each bind method inflates a layout once, caches its child views in a holder stored as the
 * view's tag, and reuses that holder when the list hands back a recycled view. The typeface given
 * at construction is applied to every text view it binds.
 */
package est.driver.frag.promo.businesscard;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import est.driver.plus.R;

import java.util.List;

class PromoListAdapter extends BaseAdapter {

    /**
     * Items are expected to be BusinessCard or PlaceholderHolder instances; the list is stored as
     * given, not copied.
     */
    private List<Object> items;
    private Typeface typeface;
    private LayoutInflater inflater;

    PromoListAdapter(Context context, List<Object> helpItems, Typeface typeface) {
        this.items = helpItems;
        this.typeface = typeface;
        this.inflater = LayoutInflater.from(context);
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
        // Ids are just positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        // With two view types, the list recycles card views only into card rows and description
        // views only into description rows, so the tag casts in the bind methods match.
        return ItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        Object object = items.get(position);

        if (object instanceof BusinessCard) {
            return ItemType.BUSINESS_CARD.ordinal();
        } else if (object instanceof PlaceholderHolder) {
            return ItemType.DESCRIPTION.ordinal();
        }

        // Any other item type falls back to 0, which is the BUSINESS_CARD ordinal, so getView
        // binds that item as a card.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result;

        if (getItemViewType(position) == ItemType.BUSINESS_CARD.ordinal()) {
            result = bindCardView(convertView, position);
        } else {
            result = bindDescriptionView(convertView);
        }

        return result;
    }

    private View bindCardView(View convertView, int position) {
        CardHolder cardHolder;
        View resultView = convertView;

        if (resultView == null) {
            cardHolder = new CardHolder();
            // The layout is inflated without a parent, so the layout parameters on the layout's
            // root are not applied.
            resultView = inflater.inflate(R.layout.f_business_card_one_element, null);
            cardHolder.title = resultView.findViewById(R.id.txvBusinessCardTitle);
            cardHolder.subtitle = resultView.findViewById(R.id.txvBusinessCardSubtitle);
            cardHolder.image = resultView.findViewById(R.id.imvBusinessCardImage);
            resultView.setTag(cardHolder);
        } else {
            cardHolder = (CardHolder) convertView.getTag();
        }

        BusinessCard card = (BusinessCard) items.get(position);

        // Each child view is null-checked, so the card layout may leave out any of the three
        // views.
        if (cardHolder.title != null) {
            cardHolder.title.setTypeface(typeface);
            cardHolder.title.setText(card.getTitle());
        }

        if (cardHolder.subtitle != null) {
            cardHolder.subtitle.setTypeface(typeface);
            cardHolder.subtitle.setText(card.getSubtitle());
        }

        if (cardHolder.image != null) {
            cardHolder.image.setImageDrawable(card.getImage());
        }

        return resultView;
    }

    private View bindDescriptionView(View convertView) {
        View resultView;
        DescriptionHolder descriptionHolder;

        if (convertView == null) {
            resultView = inflater.inflate(R.layout.business_card_list_description, null);
            descriptionHolder = new DescriptionHolder();
            descriptionHolder.title = resultView.findViewById(R.id.txvWayForAttractingPeople);
            resultView.setTag(descriptionHolder);
        } else {
            resultView = convertView;
            descriptionHolder = (DescriptionHolder) resultView.getTag();
        }

        // The description row carries no item data; only the typeface is applied, both on first
        // inflation and on every reuse.
        if (descriptionHolder.title != null) {
            descriptionHolder.title.setTypeface(typeface);
        }

        return resultView;
    }

    /**
     * Marker type with no fields: putting an instance in the list produces a description row.
     */
    static class PlaceholderHolder {
    }

    private static class CardHolder {
        private TextView title;
        private TextView subtitle;
        private ImageView image;
    }

    private static class DescriptionHolder {
        private TextView title;
    }

    public enum ItemType {
        BUSINESS_CARD,
        DESCRIPTION
    }
}
