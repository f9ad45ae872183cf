/*
 * Shows a list of CarInfo2 rows plus one trailing row that is kept invisible. Each row shows the
 * car's name and color. The registration number is split into plate parts when it matches one of
 * two Cyrillic patterns with a bracketed region code; otherwise it is shown as raw text on an
 * empty-plate image. setCars copies the given cars into the adapter's own list and refreshes the
 * view.
 */
package est.driver.items;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.driver.common.HeaderTextView;
import est.driver.json.CarInfo2;
import est.driver.plus.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CarListAdapter extends HandlerAdapter {


    /**
     * The adapter owns this list. setCars replaces its contents instead of replacing the list
     * object.
     */
    public ArrayList<CarInfo2> cars = new ArrayList<CarInfo2>();


    Activity activity = null;


    /**
     * The inflater argument is not used, because getView inflates from the parent's context.
     * activity is not assigned here.
     */
    public CarListAdapter(LayoutInflater lInflater) {

    }


    /**
     * The input is copied, so later changes to the caller's list do not appear until setCars is
     * called again.
     */
    public void setCars(ArrayList<CarInfo2> inputCars) {
        cars.clear();
        cars.addAll(inputCars);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // Adds one trailing row, which getView makes invisible.
        return cars == null ? 0 : cars.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The trailing row at position cars.size() has no car.
        if (position == cars.size()) return null;
        return cars.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        CarListViewHolder carViewHolder;

        if (view == null) {

            // Inflating with the parent and false gives the parent's layout params without
            // attaching the view.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.carlist_item, parent, false);
            carViewHolder = new CarListViewHolder();

            carViewHolder.nameText = (HeaderTextView) view.findViewById(R.id.htvName);
            carViewHolder.colorText = (HeaderTextView) view.findViewById(R.id.htvColor);
            carViewHolder.part1 = (TextView) view.findViewById(R.id.tv1);
            carViewHolder.part2 = (TextView) view.findViewById(R.id.tv2);
            carViewHolder.part3 = (TextView) view.findViewById(R.id.tv3);
            carViewHolder.region = (TextView) view.findViewById(R.id.tv4);
            carViewHolder.rawNumber = (TextView) view.findViewById(R.id.tv5);
            carViewHolder.numberImage = (ImageView) view.findViewById(R.id.ivCarNum);
            carViewHolder.numberLayout = (LinearLayout) view.findViewById(R.id.llNormalNumber);


            view.setTag(carViewHolder);
        } else {
            carViewHolder = (CarListViewHolder) view.getTag();

        }

        CarInfo2 car = (CarInfo2) getItem(position);

        if (car == null) {
            // INVISIBLE, unlike GONE, keeps the row's space, so the trailing row appears as a
            // blank gap.
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);

            // The bound car and its index are stored on the holder, so any code that reads the
            // view's tag can get them.
            carViewHolder.position = position;
            carViewHolder.item = car;

            carViewHolder.nameText.setText(car.getName());
            carViewHolder.colorText.setText(car.getColor());

            String regnum = car.getRegnum();
            Matcher m;
            Pattern p;

            // одна буква, три цифры, две буквы и код региона в скобках
            p = Pattern.compile("([А-Яа-я])(\\d{3})([А-Яа-я]{2})\\[(\\d{2,3})\\]");
            // find() matches anywhere in the string. For example, "А123ВС[77]" gives the parts
            // "А", "123", "ВС" and region "77".
            m = p.matcher(regnum);

            if (m.find()) {
                carViewHolder.part1.setText(m.group(1));
                carViewHolder.part2.setText(m.group(2));
                carViewHolder.part3.setText(m.group(3));
                carViewHolder.region.setText(m.group(4));

                // Standard plate layout: the split parts and region are shown and the raw text is
                // removed.
                carViewHolder.numberImage.setImageResource(R.drawable.sel_car_runumber);
                carViewHolder.rawNumber.setVisibility(View.GONE);
                carViewHolder.region.setVisibility(View.VISIBLE);
                carViewHolder.numberLayout.setVisibility(View.VISIBLE);

            } else {


                // две буквы, три цифры, одна буква и код региона в скобках
                p = Pattern.compile("([А-Яа-я]{2})(\\d{3})([А-Яа-я])\\[(\\d{2,3})\\]");
                // For example, "АВ123С[199]" gives "АВ", "123", "С" and region "199", shown on the
                // _tr plate image.
                m = p.matcher(regnum);

                if (m.find()) {
                    carViewHolder.part1.setText(m.group(1));
                    carViewHolder.part2.setText(m.group(2));
                    carViewHolder.part3.setText(m.group(3));
                    carViewHolder.region.setText(m.group(4));

                    carViewHolder.numberImage.setImageResource(R.drawable.sel_car_runumber_tr);
                    carViewHolder.region.setVisibility(View.VISIBLE);
                    carViewHolder.rawNumber.setVisibility(View.GONE);
                    carViewHolder.numberLayout.setVisibility(View.VISIBLE);

                } else {
                    // Neither pattern matched: the whole string is shown as raw text, and the
                    // split layout and region are removed.
                    carViewHolder.region.setVisibility(View.GONE);
                    carViewHolder.rawNumber.setVisibility(View.VISIBLE);
                    carViewHolder.numberLayout.setVisibility(View.GONE);
                    carViewHolder.rawNumber.setText(regnum);
                    carViewHolder.numberImage.setImageResource(R.drawable.sel_car_voidnumber);

                }

            }


        }

        return view;
    }


    public static class CarListViewHolder {

        public HeaderTextView nameText;
        public HeaderTextView colorText;

        public TextView part1;
        public TextView part2;
        public TextView part3;
        public TextView region;
        public TextView rawNumber;


        public ImageView numberImage;
        public LinearLayout numberLayout;

        public CarInfo2 item;
        public int position;

    }

}
