package est.driver.json.offer;

import est.connection.message.AbstractMessage;
import est.connection.message.ApiRequest;

public class OrderCancel extends AbstractMessage {

    @Override
    public ApiRequest newInstance() {
        return new OrderCancel();
    }

    /**
     * May return null when the event carries no comment.
     */
    public String getComment() {
        return getString("comment");
    }

    @Override
    public String getEventName() {
        return "order-offer-cancel";
    }

}
