/*
 * Lists the six client-side business card page layouts in order. CardLayoutResolver copies them
 * into its client row by position, and PromoPagerAdapter uses the constant count as the number of
 * client pages.
 */
package est.driver.frag.promo.businesscard;

import est.driver.plus.R;

public enum ClientCardLayout {
    ONE(R.layout.f_business_card_slider_item_client_0),
    TWO(R.layout.f_business_card_slider_item_client_1),
    THREE(R.layout.f_business_card_slider_item_client_2),
    FOUR(R.layout.f_business_card_slider_item_client_3),
    FIVE(R.layout.f_business_card_slider_item_client_4),
    SIX(R.layout.f_business_card_slider_item_client_5);

    private int layoutRes;

    ClientCardLayout(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public int getLayoutRes() {
        return layoutRes;
    }
}
