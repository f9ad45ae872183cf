/*
 * Lists shifts plus one trailing row that is kept invisible. Each row shows the start time, the
 * name, the duration in hours or days, the integer cost, and the currency symbol on the side the
 * driver's currency sets. The driver's itemStore gives the sale requests linked to each shift. Up
 * to two of them are shown as dates, and their statuses choose the row background. The driver is
 * held weakly and is dereferenced on every bind.
 */
package est.driver.items;

import android.graphics.Color;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import est.driver.ESTApp;
import app.driver.common.HeaderTextView;
import est.driver.json.SellShiftRequest;
import est.driver.json.Shift;
import est.driver.plus.R;
import est.driver.user.Currency;
import est.driver.user.Driver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ShiftListAdapter extends BaseAdapter {


    /**
     * Held weakly, so the adapter does not keep the Driver reachable; getView reads it through
     * get() on each bind.
     */
    private WeakReference<Driver> profileRef;

    public ArrayList<Shift> shifts = new ArrayList<Shift>();

    /**
     * The inflater argument is not used, because getView inflates from the parent's context.
     */
    public ShiftListAdapter(LayoutInflater lInflater, Driver aDriver) {
        profileRef = new WeakReference<Driver>(aDriver);
    }

    /**
     * The input is copied into the adapter's own list before refreshing.
     */
    public void setShifts(ArrayList<Shift> inputShifts){
        shifts.clear();
        shifts.addAll(inputShifts);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Adds one trailing row, which getView makes invisible.
        return shifts == null ? 0 : shifts.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position == shifts.size()){
            return null;
        }
        return shifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ShiftViewHolder vHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        Driver profile = profileRef.get();

        if (view == null) {
            view = inflater.inflate(R.layout.shiftlist_item, parent, false);
            vHolder = new ShiftViewHolder();
            vHolder.bg = (FrameLayout) view.findViewById(R.id.flBG);
            vHolder.shiftName = (HeaderTextView) view.findViewById(R.id.tvShiftName);
            vHolder.timeToHours = (TextView) view.findViewById(R.id.tvTimeToH);
            vHolder.timeToMinutes = (TextView) view.findViewById(R.id.tvTimeToM);
            vHolder.duration = (TextView) view.findViewById(R.id.tvDuration);
            vHolder.timeUnit = (TextView) view.findViewById(R.id.tvTimeH);
            vHolder.buyIcon = (ImageView) view.findViewById(R.id.ivShiftBuy);
            vHolder.date1Layout = (FrameLayout) view.findViewById(R.id.flShiftDate1);
            vHolder.date1Text = (TextView) view.findViewById(R.id.tvShiftDate1);
            vHolder.date2Layout = (FrameLayout) view.findViewById(R.id.flShiftDate2);
            vHolder.date2Text = (TextView) view.findViewById(R.id.tvShiftDate2);
            vHolder.cost = (HeaderTextView) view.findViewById(R.id.tvShiftCost);
            vHolder.currencyLeft = (TextView) view.findViewById(R.id.tvCurrencyLeft);
            vHolder.currencyRight = (TextView) view.findViewById(R.id.tvCurrencyRight);

            view.setTag(vHolder);
        } else {
            vHolder = (ShiftViewHolder) view.getTag();
        }

        Shift shift = (Shift) getItem(position);
        // The holder also records a null shift for the trailing row.
        vHolder.shift = shift;
        if (shift == null) {
            view.setVisibility(View.INVISIBLE);
        } else {

            // startDtStr is expected as "HH:MM"; for example, "08:30" gives "08" and "30". Any
            // exception here, such as a null string or a missing colon that makes arr[1] out of
            // range, falls back to formatting getStartDt.
            try {
                String d = shift.getStartDtStr();
                String [] arr = d.split(":");
                vHolder.timeToHours.setText(arr[0]);
                vHolder.timeToMinutes.setText(arr[1]);

            }catch (Exception e) {
                Time time = new Time();
                time.set(shift.getStartDt());
                vHolder.timeToHours.setText( time.format("%H"));
                vHolder.timeToMinutes.setText( time.format("%M"));
            }

            view.setVisibility(View.VISIBLE);

            // A non-null, non-zero Nsa uses white and light grey as start and end colors;
            // otherwise both colors are the same darker grey.
            if (shift.getNsa() != null && shift.getNsa() != 0) {
                vHolder.shiftName.setStartColor(Color.WHITE);
                vHolder.shiftName.setEndColor(0xFFB4BABB);
            } else {
                vHolder.shiftName.setStartColor(0xFF707279);
                vHolder.shiftName.setEndColor(0xFF707279);
            }

            vHolder.shiftName.setText(shift.getName());
            // Up to 24 is shown as hours. Above that, integer division gives days: 36 shows "1"
            // day and 48 shows "2".
            if (shift.getDuration()<=24) {
                vHolder.duration.setText(Integer.toString(shift.getDuration()));
                vHolder.timeUnit.setText(R.string.time_hour);

            } else {
                vHolder.duration.setText(Integer.toString(shift.getDuration()/24));
                vHolder.timeUnit.setText(R.string.time_day);
            }
            // The coefficient is truncated, so 2.9 shows "2". Concatenating with "" makes this
            // call the CharSequence overload, because setText(int) would treat the value as a
            // resource id.
            vHolder.cost.setText("" +  (int) shift.getCoefficient().floatValue());

            // This local list shadows the shifts field. It holds the sale requests that the item
            // store links to this shift's id.
            ArrayList<SellShiftRequest> shifts = profile.itemStore.findLinksByHolder(shift.getId());
            if (shifts.size() == 0) {
                vHolder.buyIcon.setVisibility(View.INVISIBLE);
                vHolder.bg.setBackgroundResource(R.drawable.st_bg_normal);
                vHolder.date1Layout.setVisibility(View.INVISIBLE);
                vHolder.date2Layout.setVisibility(View.INVISIBLE);
            } else {
                vHolder.buyIcon.setVisibility(View.VISIBLE);
                SellShiftRequest s1 = shifts.get(0);
                vHolder.date1Layout.setVisibility(View.VISIBLE);

                Time time = new Time();
                time.set(s1.getStartTime());

                // %m gives a month from 01 to 12, which is turned into a 0-based index into the
                // months array. For example, "03" gives index 2. An out-of-range value falls back
                // to index 0.
                String day = time.format("%d");
                int monthInt = Integer.parseInt(time.format("%m"));
                if(monthInt-1 > 11 || monthInt-1 < 0) {
                    monthInt = 0;
                }else{
                    monthInt--;
                }
                String monthStr = ESTApp.instance.getResources().getStringArray(R.array.months)[monthInt];
                vHolder.date1Text.setText(day + " " + monthStr);

                // A status of 2 on either of the first two requests selects the active background;
                // otherwise the inset background is used. Requests after the second are not looked
                // at.
                boolean isBlocked = s1.getStatus() == 2;
                if (shifts.size() > 1 ) {
                    SellShiftRequest s2 = shifts.get(1);
                    vHolder.date2Layout.setVisibility(View.VISIBLE);

                    time = new Time();
                    time.set(s2.getStartTime());

                    day = time.format("%d");
                    monthInt = Integer.parseInt(time.format("%m"));
                    if(monthInt-1 > 11 || monthInt-1 < 0) {
                        monthInt = 0;
                    }else{
                        monthInt--;
                    }
                    monthStr = ESTApp.instance.getResources().getStringArray(R.array.months)[monthInt];
                    vHolder.date2Text.setText(day + " " + monthStr);

                    if (!isBlocked) isBlocked = s2.getStatus() == 2;
                } else {
                    vHolder.date2Layout.setVisibility(View.INVISIBLE);
                }

                if (isBlocked) {
                    vHolder.bg.setBackgroundResource(R.drawable.st_bg_active);
                } else {
                    vHolder.bg.setBackgroundResource(R.drawable.st_bg_inset);
                }

            }

            Currency currency = profile.getCurrency();
            vHolder.currencyLeft.setText(currency.getSymbol());
            vHolder.currencyRight.setText(currency.getSymbol());

            // symbolAfterAmount 0 shows the left symbol and 1 shows the right one; any other value
            // hides both.
            vHolder.currencyLeft.setVisibility(currency.symbolAfterAmount == 0 ? View.VISIBLE : View.GONE);
            vHolder.currencyRight.setVisibility(currency.symbolAfterAmount == 1 ? View.VISIBLE : View.GONE);

        }

        return view;
    }

    public static class ShiftViewHolder {

        public HeaderTextView shiftName;
        public TextView timeToHours;
        public TextView timeToMinutes;
        public TextView duration;
        public TextView timeUnit;
        public ImageView buyIcon;
        public HeaderTextView cost;
        public TextView currencyLeft;
        public TextView currencyRight;
        public FrameLayout bg;
        public FrameLayout date1Layout;
        public TextView date1Text;
        public FrameLayout date2Layout;
        public TextView date2Text;

        public Shift shift;
    }
}
