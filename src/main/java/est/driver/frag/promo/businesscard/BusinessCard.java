/*
 * Holds the data for one business card row: the constructor stores a title, a subtitle and a
 * drawable, and PromoListAdapter reads them back through the getters when it binds a card view.
 */
package est.driver.frag.promo.businesscard;

import android.graphics.drawable.Drawable;

import java.util.UUID;

class BusinessCard {
    private UUID cardId = UUID.randomUUID();
    private String title;
    private String subtitle;
    private Drawable image;

    BusinessCard(String title, String subtitle, Drawable image) {
        this.title = title;
        this.subtitle = subtitle;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    Drawable getImage() {
        return image;
    }
}
