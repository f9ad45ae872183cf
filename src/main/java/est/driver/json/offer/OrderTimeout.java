package est.driver.json.offer;

import est.connection.message.AbstractMessage;
import est.connection.message.ApiRequest;

public class OrderTimeout extends AbstractMessage {

    @Override
    public ApiRequest newInstance() {
        return new OrderTimeout();
    }

    /**
     * May return null when the timeout event carries no comment.
     */
    public String getComment() {
        return getString("comment");
    }

    @Override
    public String getEventName() {
        return "order-offer-timeout";
    }

}
