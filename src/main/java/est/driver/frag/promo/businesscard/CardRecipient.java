/*
 * Card recipients; declaration order matches BusinessCardsFragment list positions.
 */
package est.driver.frag.promo.businesscard;

public enum CardRecipient {
    CLIENT(0),
    DRIVER(1);

    private int value;

    CardRecipient(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
