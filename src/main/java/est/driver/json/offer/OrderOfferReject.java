/*
 * Outgoing request that rejects an offered order, sending its id as s-order-id.
 */
package est.driver.json.offer;

import est.driver.json.BlankRequest;

public class OrderOfferReject extends BlankRequest {

    @Override
    public String getEmptyCommand() {
        return "order-offer-reject";
    }

    public OrderOfferReject(String orderId) {
        putParam("s-order-id", orderId);
    }

}
