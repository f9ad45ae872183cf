/*
 * Copies an offer's deadline, fine, rating and reward values and its order into public fields. The
 * snapshot counts as active while it holds an order, and setting a label drops the order.
 */
package est.driver.user;

import est.driver.json.OrderRequest;
import est.driver.json.offer.OrderOffer;

public class OrderSnapshot {

    public long expireTime;
    public double cancelPenalty;
    public int ratingPenalty;
    public int acceptBonus;
    public int penaltyMode;

    public OrderRequest order;
    public String label;

    /**
     * Overwrites every field except label.
     */
    public void load (OrderOffer off) {
        this.expireTime = off.getDeadlineTime();
        this.cancelPenalty = off.getFineSum();
        this.ratingPenalty = off.getFineRating();
        this.acceptBonus = off.getRewardRating();
        this.penaltyMode = off.getFineable();
        this.order = off.getOrder();
    }

    /**
     * Setting a label drops the order, so isActive turns false afterwards.
     */
    public void setLabel(String str) { this.label = str; order = null; }

    public boolean isActive() { return order!=null; }
}
