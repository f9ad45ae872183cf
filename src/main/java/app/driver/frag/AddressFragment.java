/*
 * Fills the order address block from the session's current order: a pickup title and text, an
 * optional info line, and a comma-joined list of destination addresses. onCreateView binds the
 * four views and then calls updateAddresses once. handleMessage calls updateAddresses again when a
 * message with what equal to 18 arrives. updateAddresses reads everything from
 * getUserSession().orderQueue.current and leaves the views unchanged when there is no session, no
 * current order or no status code.
 */
package app.driver.frag;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.driver.common.HeaderTextView;
import app.driver.common.Values;
import est.driver.plus.R;
import est.driver.json.OrderRequest;
import est.driver.json.PdaAddress;
import est.driver.user.Driver;

/**
 * Адреса заказа
 */
public class AddressFragment extends BaseFragment {
    /**
     * Set in onCreateView; updateAddresses writes to these views without null checks, so it relies
     * on the view having been created first.
     */
    HeaderTextView addressFrom;
    TextView fromExtra;
    TextView fromExtraSecond;
    TextView addressTo;

    public AddressFragment() {
        super();
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.taxo_slide_order);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.block_zakaz, container, false);
        addressFrom = (HeaderTextView) result.findViewById(R.id.htvAdrFrom);
        fromExtra = (TextView) result.findViewById(R.id.tvAdrFromEx);
        fromExtraSecond = (TextView) result.findViewById(R.id.tvAdrFromEx2);

        addressTo = (TextView) result.findViewById(R.id.tvAdrTo);

        updateAddresses();  // присвоить каждому TextView или HeaderTextView значение тек.  адреса из описания заказа

        return result;
    }

    void updateAddresses() {
        Driver session = getUserSession();
        if (session == null) return;

        OrderRequest zakaz = session.orderQueue.current;
        if (zakaz == null) return;

        // An order whose status code is null is not shown, and the views keep whatever text they
        // had before.
        if (zakaz.getStatusCode() == null) return;

        // getPickupAddress holds the pickup address: the title goes into the header and the text
        // into the extra line below it.
        PdaAddress addr = zakaz.getPickupAddress();
        // Without a pickup address both texts are cleared and the extra line is set to GONE, so an
        // empty line takes no space.
        if (addr != null) {
            addressFrom.setText(Values.nullToEmpty(addr.getTitle()));
            fromExtra.setText(Values.nullToEmpty(addr.getText()));
            fromExtra.setVisibility(View.VISIBLE);
        } else {
            addressFrom.setText("");
            fromExtra.setText("");
            fromExtra.setVisibility(View.GONE);
        }

        String extra2 = zakaz.getInfo();
        // The info line is hidden both for null and for an empty string; only a non-empty value
        // makes it visible.
        if (extra2 == null || extra2.length() == 0) {
            fromExtraSecond.setText("");
            fromExtraSecond.setVisibility(View.GONE);
        } else {
            fromExtraSecond.setText(Values.nullToEmpty(extra2));
            fromExtraSecond.setVisibility(View.VISIBLE);
        }

        // адреса назначения
        String s = "";
        PdaAddress[] destinations = zakaz.getDestinations();
        if (destinations != null) {
            boolean nonEmpty = false;
            // Null entries are skipped, and no stray separator appears, because the comma is added
            // only after an entry has already been written. Example: [A with text "x", null, B
            // with text "Gate 3"] gives "A, B (Gate 3)".
            for (PdaAddress addr2 : destinations) {
                if (addr2 != null) {
                    if (nonEmpty) s += ", ";
                    s += addr2.getTitle();
                    String extra = addr2.getText();
                    // An extra text is appended in brackets only when it is longer than one
                    // character, so a single-character text such as "x" is dropped.
                    if (extra != null && extra.length() > 1)
                        s += " (" + extra + ")";
                    nonEmpty = true;
                }
            }
        }
        // With no destinations, or only null entries, the destination view is set to an empty
        // string.
        addressTo.setText(s);
    }

    @Override
    public void handleMessage(Message msg) {
        // обновить содержимое View
        switch (msg.what) {
            // Code 18 re-reads the current order and rebinds all address views; other codes are
            // ignored.
            case 18:
                updateAddresses();// присвоить каждому TextView или HeaderTextView значение тек.  адреса из описания заказа
                break;
        }
    }
}
