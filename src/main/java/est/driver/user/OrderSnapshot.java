package est.driver.user;

import est.driver.json.OrderRequest;
import est.driver.json.offer.OrderOffer;

/**
 * Flat copy of an offer's numbers plus its order, filled by load.
 */
public class OrderSnapshot {

    public long id;
    public double amount;
    public int seats;
    public int capacity;
    public int waitTime;

    public OrderRequest order;
    public String label;

    /**
     * The offer must be non-null; its numeric getters are unboxed into primitives, so a null value
     * would throw.
     */
    public void load (OrderOffer off) {
        this.id = off.getDeadlineTime();
        this.amount = off.getFineSum();
        this.seats = off.getFineRating();
        this.capacity = off.getRewardRating();
        this.waitTime = off.getFineable();
        this.order = off.getOrder();
    }

    /**
     * Setting a label drops the order, so hasOrder turns false afterwards.
     */
    public void setLabel(String str) { this.label = str; order = null; }

    public boolean hasOrder() { return order!=null; }
}
