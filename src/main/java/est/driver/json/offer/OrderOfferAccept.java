/*
 * Outgoing request that accepts an offered order, sending its id as s-order-id.
 */
package est.driver.json.offer;

import est.driver.json.BlankRequest;

public class OrderOfferAccept extends BlankRequest {

    @Override
    public String getEmptyCommand() {
        return "order-offer-accept";
    }

    public OrderOfferAccept(String orderId) {
        putParam("s-order-id", orderId);
    }
}
