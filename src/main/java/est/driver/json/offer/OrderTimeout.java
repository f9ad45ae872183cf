/*
 * Incoming message for the order-offer-timeout command. newInstance creates fresh copies for the
 * message layer, and getComment reads the comment field.
 */
package est.driver.json.offer;

import est.connection.messages.AbstractMessage;
import est.connection.messages.ApiRequest;

public class OrderTimeout extends AbstractMessage {

    @Override
    public ApiRequest newInstance() {
        return new OrderTimeout();
    }

    public String getComment() {
        return getString("comment");
    }

    @Override
    public String getCommand() {
        return "order-offer-timeout";
    }

}
