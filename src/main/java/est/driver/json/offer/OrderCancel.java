/*
 * Incoming message for the order-offer-cancel command. newInstance lets the message layer make
 * fresh copies, and getComment reads the comment field.
 */
package est.driver.json.offer;

import est.connection.messages.AbstractMessage;
import est.connection.messages.ApiRequest;

public class OrderCancel extends AbstractMessage {

    @Override
    public ApiRequest newInstance() {
        return new OrderCancel();
    }

    public String getComment() {
        return getString("comment");
    }

    @Override
    public String getCommand() {
        return "order-offer-cancel";
    }

}
