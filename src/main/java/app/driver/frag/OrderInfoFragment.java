/*
 * Fills an order summary view from the current order in the user session's queue: pickup title and
 * detail, extra info, a comma-joined list of destinations, and a pre-order time. The time is shown
 * as two-digit hours and minutes only when the tariff price is 1. fillOrderInfo runs when the view
 * is created and again when a message with what 18 arrives. It returns early, leaving the views as
 * they were, when there is no session, no current order, or no status code.
 */
package app.driver.frag;

import android.os.Bundle;
import android.os.Message;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.driver.common.HeaderTextView;
import app.driver.common.Values;
import est.driver.json.OrderRequest;
import est.driver.json.PdaAddress;
import est.driver.plus.R;
import est.driver.user.Driver;

public class OrderInfoFragment extends BaseFragment {

    HeaderTextView addressFromHeader;
    TextView addressFromText;
    TextView addressFromExtraText;
    TextView addressTo;
    FrameLayout preTimeFrame;
    TextView preTimeHours;
    TextView preTimeMinutes;

    @Override
    public CharSequence getTitle() {
        return getString(R.string.taxo_slide_order);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nf_zakaz_wo2, container, false);

        addressFromHeader = (HeaderTextView) view.findViewById(R.id.htvAdrFrom);
        addressFromText = (TextView) view.findViewById(R.id.tvAdrFromEx);
        addressFromExtraText = (TextView) view.findViewById(R.id.tvAdrFromEx2);
        addressTo = (TextView) view.findViewById(R.id.tvAdrTo);
        preTimeFrame = (FrameLayout) view.findViewById(R.id.flPreTime);
        preTimeHours = (TextView) view.findViewById(R.id.tvPreTimeH);
        preTimeMinutes = (TextView) view.findViewById(R.id.tvPreTimeM);

        fillOrderInfo();

        return view;
    }

    void fillOrderInfo() {

        Driver user = getUserSession();
        if (user == null) {
            return;
        }

        OrderRequest order = user.orderQueue.current;

        // An order without a status code is treated like no order, so the views are not changed.
        if (order == null || order.getStatusCode() == null) {
            return;
        }

        // The pickup address comes from getPickupAddress; when it is null the header is cleared
        // and the detail line is hidden.
        PdaAddress addressFrom = order.getPickupAddress();
        if (addressFrom != null) {
            addressFromHeader.setText(Values.nullToEmpty(addressFrom.getTitle()));
            addressFromText.setText(Values.nullToEmpty(addressFrom.getText()));
            addressFromText.setVisibility(View.VISIBLE);
        } else {
            addressFromHeader.setText("");
            addressFromText.setText("");
            addressFromText.setVisibility(View.GONE);
        }

        // The order info appears as a second line under the pickup address, and the line is hidden
        // when the info is null or empty.
        String fromEx2 = order.getInfo();
        if (fromEx2 == null || fromEx2.length() == 0) {
            addressFromExtraText.setText("");
            addressFromExtraText.setVisibility(View.GONE);
        } else {
            addressFromExtraText.setVisibility(View.VISIBLE);
            addressFromExtraText.setText(Values.nullToEmpty(fromEx2));
        }

        PdaAddress[] toAdrs = order.getDestinations();
        String toAddressText = "";

        if (toAdrs != null) {
            // counter counts the addresses appended so far, not the array index, so skipped null
            // entries never cause a leading comma; for example, [null, A, B] gives "A, B".
            int counter = 0;

            for (PdaAddress adr : toAdrs) {
                if (adr == null) {
                    continue;
                }
                if (counter != 0) {
                    toAddressText += ", ";
                }
                toAddressText+=adr.getTitle();

                String additionalInfo = adr.getText();

                // Detail text is added only when it is longer than one character; a one-character
                // text is dropped.
                if (additionalInfo != null && additionalInfo.length() > 1) {
                    toAddressText += " (" + additionalInfo + ")";
                }

                counter++;

            }
        }

        addressTo.setText(toAddressText);

        // The null check comes first because the == 1 comparison unboxes the value and would throw
        // on null.
        if (order.getTariffPrice() != null && order.getTariffPrice() == 1) {

            Time t = new Time();
            t.set(order.getTripTime(user));

            // "%H" and "%M" give two-digit values from 00 to 23 and 00 to 59, which are parsed
            // back to ints.
            String hours = t.format("%H");
            String minutes = t.format("%M");

            int hoursInt = Integer.parseInt(hours);
            int minutesInt = Integer.parseInt(minutes);

            // Splitting into tens and units rebuilds a two-digit string; for example, an hour of 7
            // gives 0 and 7, shown as "07".
            int hoursH = hoursInt / 10;
            int hoursL = hoursInt % 10;

            int minutesH = minutesInt / 10;
            int minutesL = minutesInt % 10;

            preTimeHours.setText("" + hoursH + hoursL);
            preTimeMinutes.setText("" + minutesH + minutesL);

            preTimeFrame.setVisibility(View.VISIBLE);

        } else {
            preTimeFrame.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Only what 18 triggers a refresh; every other message is ignored.
        if (msg.what == 18) {
            fillOrderInfo();
        }
    }
}
