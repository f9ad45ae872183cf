/*
 * Renders the driver's tariffs as editable list rows, followed by an add-tariff row and a trailing
 * invisible row. setItems and refresh trigger a redraw. getView inflates or recycles one layout
 * for every position and switches which sub-layout is visible, so each branch must reset any
 * visibility a recycled view may carry. For tariff rows it applies active or normal styling from
 * the tariff's playing flag and fills in numbers and currency symbols. It also wires click
 * listeners that act on the owning Driver's tariffs and then reload or redraw the adapter.
 */
package est.driver.items;

import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import est.driver.ESTApp;
import app.driver.common.HeaderTextView;
import app.driver.common.ShadedTextView;
import app.driver.common.Values;
import est.driver.plus.R;
import est.driver.user.Currency;
import est.driver.user.Driver;
import est.driver.user.TariffManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TarifAdapter extends BaseAdapter {
    /**
     * Widget cache stored as the row's tag; tarif is the tariff bound to the row, or null for the
     * two extra rows.
     */
    public static class TarifViewHolder {
        public TariffManager.Tariff tarif;

        RelativeLayout tarifLayout;

        FrameLayout addTarifLayout;

        LinearLayout noTarifLayout;

        LinearLayout tarifDetailsLayout;

        HeaderTextView name;
        ImageView selector;

        ShadedTextView minText;
        ShadedTextView min;
        ShadedTextView minDist;
        ShadedTextView minTime;
        ShadedTextView tarifDist;
        ShadedTextView tarifMin;
        ShadedTextView includedText;
        ShadedTextView kilometrText;
        ShadedTextView minutaText;
        ShadedTextView timeText;
        ShadedTextView kmText;

        TextView minOrAnd, tarifOrAnd;

        /**
         * Currency symbol labels for three amounts, one label on each side of an amount; only one
         * side is shown for a given currency.
         */
        ShadedTextView r1Left, r2Left, r3Left, r1Right, r2Right, r3Right;

        ImageView delete;

        ImageView up, down;
    }

    /**
     * The adapter's own copy of the tariff list; setItems copies into it, so later changes to the
     * source list are not seen until setItems is called again.
     */
    public ArrayList<TariffManager.Tariff> items = new ArrayList<TariffManager.Tariff>();

    /**
     * Weak so rows do not keep the Driver alive; getView reads it once per call, and the listeners
     * capture that value.
     */
    private WeakReference<Driver> ownerRef;

    public TarifAdapter(LayoutInflater inflater, Driver owner) {
        ownerRef = new WeakReference<Driver>(owner);
    }

    /**
     * items must be non-null here, because addAll on null throws NullPointerException. Replaces
     * the whole list and notifies, which lets the up and down handlers pick up a new order.
     */
    public void setItems(ArrayList<TariffManager.Tariff> items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    /**
     * Redraws every row from the current items without changing the list, for example after the
     * active tariff changes.
     */
    public void refresh() {
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Two positions past the data: with 3 tariffs the count is 5, position 3 is the add row
        // and position 4 the invisible row.
        return items == null ? 0 : items.size() + 2;
    }

    @Override
    public Object getItem(int i) {
        // Both extra positions map to null.
        return i >= items.size() ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Taken from the parent on each call and declared final so the delete listener can hand it
        // to the popup.
        final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        TarifViewHolder holder;
        // Final so the anonymous delete listener can capture it, and therefore assigned exactly
        // once in each branch below.
        final View anchor;
        final Driver driver = ownerRef.get();
        // New views get a fresh holder with every lookup done once; recycled ones reuse the tag's
        // holder, which assumes each recycled view came from this same layout.
        if (view == null) {
            view = inflater.inflate(R.layout.bombtarif_item, viewGroup, false);
            holder = new TarifViewHolder();
            holder.tarifLayout = (RelativeLayout) view.findViewById(R.id.rlTarif);
            holder.addTarifLayout = (FrameLayout) view.findViewById(R.id.flAddTarif);
            holder.name = (HeaderTextView) view.findViewById(R.id.tvName);
            holder.selector = (ImageView) view.findViewById(R.id.ivTarifSel);
            holder.minText = (ShadedTextView) view.findViewById(R.id.tvMinText);
            holder.min = (ShadedTextView) view.findViewById(R.id.tvMin);
            holder.minDist = (ShadedTextView) view.findViewById(R.id.tvMinDist);
            holder.minTime = (ShadedTextView) view.findViewById(R.id.tvMinTime);
            holder.tarifDist = (ShadedTextView) view.findViewById(R.id.tvTarifDist);
            holder.tarifMin = (ShadedTextView) view.findViewById(R.id.tvTarifMin);
            holder.minOrAnd = (TextView) view.findViewById(R.id.tvMinOrAnd);
            holder.tarifOrAnd = (TextView) view.findViewById(R.id.tvTarifOrAnd);
            holder.r1Left = (ShadedTextView) view.findViewById(R.id.tvR1Left);
            holder.r2Left = (ShadedTextView) view.findViewById(R.id.tvR2Left);
            holder.r3Left = (ShadedTextView) view.findViewById(R.id.tvR3Left);
            holder.r1Right = (ShadedTextView) view.findViewById(R.id.tvR1Right);
            holder.r2Right = (ShadedTextView) view.findViewById(R.id.tvR2Right);
            holder.r3Right = (ShadedTextView) view.findViewById(R.id.tvR3Right);

            holder.includedText = (ShadedTextView) view.findViewById(R.id.tvIncludedText);
            holder.kilometrText = (ShadedTextView) view.findViewById(R.id.tvKilometrText);
            holder.minutaText = (ShadedTextView) view.findViewById(R.id.tvMinutaText);
            holder.timeText = (ShadedTextView) view.findViewById(R.id.tvTimeText);
            holder.kmText = (ShadedTextView) view.findViewById(R.id.tvKmText);
            holder.noTarifLayout = (LinearLayout) view.findViewById(R.id.llNoTarif);
            holder.tarifDetailsLayout = (LinearLayout) view.findViewById(R.id.llTarif);

            holder.delete = (ImageView) view.findViewById(R.id.ivDelete);

            holder.up = (ImageView) view.findViewById(R.id.ivUp);
            holder.down = (ImageView) view.findViewById(R.id.ivDown);

            anchor = view;

            view.setTag(holder);
        } else {
            holder = (TarifViewHolder) view.getTag();
            anchor = view;
        }

        // Checked before touching any tariff widget: the invisible last row returns early and
        // keeps whatever inner layout state the recycled view had, since it is hidden anyway.
        if (i == items.size() + 1) {
            view.setVisibility(View.INVISIBLE);
            holder.tarif = null;
            return view;
        } else if (i == items.size()) {
            view.setVisibility(View.VISIBLE);
            holder.tarif = null;
            holder.tarifLayout.setVisibility(View.GONE);
            holder.addTarifLayout.setVisibility(View.VISIBLE);
            return view;
        } else {
            view.setVisibility(View.VISIBLE);
            holder.tarifLayout.setVisibility(View.VISIBLE);
            holder.addTarifLayout.setVisibility(View.GONE);
        }

        // From here i < items.size(), so getItem returns the stored tariff rather than null.
        final TariffManager.Tariff item = (TariffManager.Tariff) getItem(i);
        // Copied into a final local so each listener acts on the tariff bound when the row was
        // drawn; rebinding a recycled view installs new listeners with the new id.
        final int tariffId = item.id;

        holder.name.setText(item.getName(ESTApp.instance));
        holder.tarif = item;

        // An uninitialized tariff shows the no-tariff panel instead of its details, and its
        // selector is hidden so it cannot be picked from the row.
        if (item.initialized) {
            holder.tarifDetailsLayout.setVisibility(View.VISIBLE);
            holder.noTarifLayout.setVisibility(View.GONE);
            holder.selector.setVisibility(View.VISIBLE);
        } else {
            holder.tarifDetailsLayout.setVisibility(View.GONE);
            holder.noTarifLayout.setVisibility(View.VISIBLE);
            holder.selector.setVisibility(View.GONE);
        }

        // A playing tariff turns shading on and sets both the original and the shade colour on
        // every label; the other branch turns shading off and sets only original colours. Any
        // label styled in one branch must also be styled in the other, or a recycled row keeps the
        // previous row's look.
        if (item.playing == true) {
            holder.selector.setImageResource(R.drawable.btarif_radio_active);
            holder.tarifLayout.setBackgroundResource(R.drawable.st_bg_active);

            holder.minText.setShade(true);
            holder.minutaText.setShade(true);
            holder.kilometrText.setShade(true);
            holder.includedText.setShade(true);
            holder.timeText.setShade(true);
            holder.kmText.setShade(true);

            holder.min.setShade(true);
            holder.minDist.setShade(true);
            holder.minTime.setShade(true);
            holder.tarifDist.setShade(true);
            holder.tarifMin.setShade(true);

            holder.r1Left.setShade(true);
            holder.r2Left.setShade(true);
            holder.r3Left.setShade(true);
            holder.r1Right.setShade(true);
            holder.r2Right.setShade(true);
            holder.r3Right.setShade(true);

            holder.min.setOriginalColor(0xff234c15);
            holder.min.setShadeColor(0xffade893);

            holder.minText.setOriginalColor(0xff2b2a2a);
            holder.minText.setShadeColor(0xffb4eb9c);

            holder.minutaText.setOriginalColor(0xff2b2a2a);
            holder.minutaText.setShadeColor(0xffb4eb9c);

            holder.kilometrText.setOriginalColor(0xff2b2a2a);
            holder.kilometrText.setShadeColor(0xffb4eb9c);

            holder.includedText.setOriginalColor(0xff2b2a2a);
            holder.includedText.setShadeColor(0xffb4eb9c);

            holder.timeText.setOriginalColor(0xff2b2a2a);
            holder.timeText.setShadeColor(0xffb4eb9c);

            holder.kmText.setOriginalColor(0xff2b2a2a);
            holder.kmText.setShadeColor(0xffb4eb9c);

            holder.minDist.setOriginalColor(0xff2b2a2a);
            holder.minDist.setShadeColor(0xffb4eb9c);

            holder.minTime.setOriginalColor(0xff2b2a2a);
            holder.minTime.setShadeColor(0xffb4eb9c);

            holder.tarifDist.setOriginalColor(0xff234c15);
            holder.tarifDist.setShadeColor(0xffade893);

            holder.tarifMin.setOriginalColor(0xff234c15);
            holder.tarifMin.setShadeColor(0xffade893);

            holder.r1Left.setOriginalColor(0xff234c15);
            holder.r1Left.setShadeColor(0xffade893);

            holder.r2Left.setOriginalColor(0xff234c15);
            holder.r2Left.setShadeColor(0xffade893);

            holder.r3Left.setOriginalColor(0xff234c15);
            holder.r3Left.setShadeColor(0xffade893);

            holder.r1Right.setOriginalColor(0xff234c15);
            holder.r1Right.setShadeColor(0xffade893);

            holder.r2Right.setOriginalColor(0xff234c15);
            holder.r2Right.setShadeColor(0xffade893);

            holder.r3Right.setOriginalColor(0xff234c15);
            holder.r3Right.setShadeColor(0xffade893);

            holder.tarifOrAnd.setBackgroundResource(R.drawable.and_or_green_empty);
            holder.minOrAnd.setBackgroundResource(R.drawable.and_or_green_empty);

            // orderStateOn selects the "or" string and false selects "and"; both branches set it
            // the same way.
            holder.tarifOrAnd.setText(item.orderStateOn ? R.string.or : R.string.and);
        } else {
            holder.selector.setImageResource(R.drawable.btarif_radio_normal);
            holder.tarifLayout.setBackgroundResource(R.drawable.st_bg_normal);

            holder.minText.setShade(false);
            holder.minutaText.setShade(false);
            holder.kilometrText.setShade(false);
            holder.includedText.setShade(false);
            holder.timeText.setShade(false);
            holder.kmText.setShade(false);

            holder.min.setShade(false);
            holder.minDist.setShade(false);
            holder.minTime.setShade(false);
            holder.tarifDist.setShade(false);
            holder.tarifMin.setShade(false);

            holder.r1Left.setShade(false);
            holder.r2Left.setShade(false);
            holder.r3Left.setShade(false);
            holder.r1Right.setShade(false);
            holder.r2Right.setShade(false);
            holder.r3Right.setShade(false);
            holder.minText.setOriginalColor(0xffffffff);
            holder.minutaText.setOriginalColor(0xffffffff);
            holder.kilometrText.setOriginalColor(0xffffffff);
            holder.includedText.setOriginalColor(0xffa0a0a0);
            holder.timeText.setOriginalColor(0xffa0a0a0);
            holder.kmText.setOriginalColor(0xffa0a0a0);

            holder.min.setOriginalColor(0xfff8ba34);
            holder.minDist.setOriginalColor(0xffa0a0a0);
            holder.minTime.setOriginalColor(0xffa0a0a0);
            holder.tarifDist.setOriginalColor(0xfff8ba34);
            holder.tarifMin.setOriginalColor(0xfff8ba34);

            holder.r1Left.setOriginalColor(0xfff8ba34);
            holder.r2Left.setOriginalColor(0xfff8ba34);
            holder.r3Left.setOriginalColor(0xfff8ba34);
            holder.r1Right.setOriginalColor(0xfff8ba34);
            holder.r2Right.setOriginalColor(0xfff8ba34);
            holder.r3Right.setOriginalColor(0xfff8ba34);

            holder.tarifOrAnd.setBackgroundResource(R.drawable.and_or_empty);
            holder.minOrAnd.setBackgroundResource(R.drawable.and_or_empty);

            holder.tarifOrAnd.setText(item.orderStateOn ? R.string.or : R.string.and);
        }

        // Listeners are replaced on every bind, so a recycled row never fires for a tariff it no
        // longer shows.
        holder.selector.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After the active tariff changes, refresh redraws all rows so each one
                        // re-reads its tariff's state.
                        driver.tariffs.setActiveTariff(ESTApp.instance, tariffId);
                        TarifAdapter.this.refresh();
                    }
                });

        holder.delete.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Anchor rectangle in window coordinates: a row at (0, 300) that is 480 by
                        // 120 gives Rect(0, 300, 480, 420).
                        int[] loc = new int[2];
                        anchor.getLocationInWindow(loc);
                        Rect anchorRect = new Rect(loc[0], loc[1], loc[0] + anchor.getWidth(), loc[1] + anchor.getHeight());
                        // A new popup is built on each click and shown at once, given this adapter
                        // and the driver together with the inflater and anchor.
                        TariffPopup popup = new TariffPopup(inflater, anchor, anchorRect, TarifAdapter.this, driver);
                        popup.show();
                    }
                });

        holder.up.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("anddr", "up tarif " + tariffId);
                        // Reorders inside the tariff manager, then copies getTariffs back through
                        // setItems, since items is a separate list that would otherwise keep the
                        // old order.
                        driver.tariffs.moveTariffUp(tariffId, ESTApp.instance);
                        TarifAdapter.this.setItems(driver.tariffs.getTariffs());
                    }
                }
        );

        holder.down.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("anddr", "down tarif " + tariffId);
                        // Mirror of the up handler, moving the tariff the other way before
                        // reloading the list.
                        driver.tariffs.moveTariffDown(tariffId, ESTApp.instance);
                        TarifAdapter.this.setItems(driver.tariffs.getTariffs());
                    }
                }
        );

        // Each amount goes through Float.valueOf and then Values.formatFloat for display.
        holder.min.setText(Values.formatFloat(Float.valueOf(item.prepay)));
        holder.minDist.setText(Values.formatFloat(Float.valueOf(item.prepayDistanceKm)));
        holder.minTime.setText(Values.formatFloat(Float.valueOf(item.prepayTimeMin)));
        holder.tarifDist.setText(Values.formatFloat(Float.valueOf(item.baseTaxDistanceKm)));
        holder.tarifMin.setText(Values.formatFloat(Float.valueOf(item.baseTaxTimeMin)));

        // The symbol is written to all six labels, and the visibility settings below pick which
        // side shows.
        Currency c = driver.getCurrency();
        holder.r1Left.setText(c.getSymbol());
        holder.r2Left.setText(c.getSymbol());
        holder.r3Left.setText(c.getSymbol());
        holder.r1Right.setText(c.getSymbol());
        holder.r2Right.setText(c.getSymbol());
        holder.r3Right.setText(c.getSymbol());

        // symbolAfterAmount 0 shows the left labels and 1 shows the right ones; any other value
        // hides both sides.
        holder.r1Left.setVisibility(c.symbolAfterAmount == 0 ? View.VISIBLE : View.GONE);
        holder.r2Left.setVisibility(c.symbolAfterAmount == 0 ? View.VISIBLE : View.GONE);
        holder.r3Left.setVisibility(c.symbolAfterAmount == 0 ? View.VISIBLE : View.GONE);

        holder.r1Right.setVisibility(c.symbolAfterAmount == 1 ? View.VISIBLE : View.GONE);
        holder.r2Right.setVisibility(c.symbolAfterAmount == 1 ? View.VISIBLE : View.GONE);
        holder.r3Right.setVisibility(c.symbolAfterAmount == 1 ? View.VISIBLE : View.GONE);

        return view;
    }


}
