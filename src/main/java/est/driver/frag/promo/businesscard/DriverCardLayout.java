/*
 * Lists the six driver-side business card page layouts in order. CardLayoutResolver copies them
 * into its driver row by position, and PromoPagerAdapter uses the constant count as the number of
 * driver pages.
 */
package est.driver.frag.promo.businesscard;

import est.driver.plus.R;

public enum DriverCardLayout {
    ONE(R.layout.f_business_card_slider_item_driver_0),
    TWO(R.layout.f_business_card_slider_item_driver_1),
    THREE(R.layout.f_business_card_slider_item_driver_2),
    FOUR(R.layout.f_business_card_slider_item_driver_3),
    FIVE(R.layout.f_business_card_slider_item_driver_4),
    SIX(R.layout.f_business_card_slider_item_driver_5);

    private int layoutRes;

    DriverCardLayout(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public int getLayoutRes() {
        return layoutRes;
    }
}
