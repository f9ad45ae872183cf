/*
 * Incoming order-offer message. It reads the deadline, fine and reward numbers from its JSON and
 * parses the nested order object into an OrderRequest.
 */
package est.driver.json.offer;

import android.util.Log;

import app.driver.common.Values;
import est.connection.messages.AbstractMessage;
import est.connection.messages.ApiRequest;
import est.driver.json.OrderRequest;

public class OrderOffer extends AbstractMessage {

    @Override
    public ApiRequest newInstance() {
        return new OrderOffer();
    }

    /**
     * Numeric getters pass through Values.unboxInt, unboxLong or unboxDouble, so a missing field does not
     * become a null unboxing failure.
     */
    public long getDeadlineTime() {
        return Values.unboxLong(getLong("deadline-time"));
    }

    public double getFineSum() {
        return Values.unboxDouble(getDouble("fine-sum"));
    }

    public int getFineRating() {
        return Values.unboxInt(getInteger("fine-rating"));
    }

    public int getFineable() {
        return Values.unboxInt(getInteger("fineable"));
    }

    public int getRewardRating() {
        return Values.unboxInt(getInteger("reward-rating"));
    }

    /**
     * Returns null instead of throwing when the order object is missing or fails to load, and only
     * logs the error. The result is assigned only after load finishes, so a partly loaded request
     * is never returned.
     */
    public OrderRequest getOrder() {
        OrderRequest order = null;
        try {
            OrderRequest loaded = new OrderRequest();
            loaded.load(json.getJSONObject("order"));
            order = loaded;
        } catch(Exception e) {
            Log.e("anddr", "", e);
        }
        return order;
    }

    @Override
    public String getCommand() {
        return "order-offer";
    }
}
