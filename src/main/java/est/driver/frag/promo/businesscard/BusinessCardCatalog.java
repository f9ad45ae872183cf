/*
 * Builds, on first use, one shared list of two promo business cards, each holding a title, a
 * subtitle and an image. The list is cached in a static field for later callers.
 */
package est.driver.frag.promo.businesscard;

import android.content.Context;

import est.driver.ESTApp;
import est.driver.plus.R;

import java.util.ArrayList;
import java.util.List;

class BusinessCardCatalog {

    /**
     * Created by the first getInstance call and reused after that, so the context passed in later
     * calls is ignored.
     */
    private static BusinessCardCatalog ourInstance;
    private List<BusinessCard> cards = new ArrayList<>();

    private BusinessCardCatalog(Context context) {
        // Client is added first and driver second. BusinessCardsFragment turns a list position
        // into CardRecipient.values()[position], so this order must match the enum's.
        cards.add(new BusinessCard(
                getString(R.string.client_business_card_title),
                getString(R.string.client_business_card_subtitle),
                context.getResources().getDrawable(R.drawable.business_card_client_image)));

        cards.add(new BusinessCard(
                getString(R.string.driver_business_card_title),
                getString(R.string.driver_business_card_subtitle),
                context.getResources().getDrawable(R.drawable.business_card_driver_image)));
    }

    public static BusinessCardCatalog getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new BusinessCardCatalog(context);
        }
        return ourInstance;
    }

    /**
     * Returns the cached list itself, not a copy.
     */
    List<BusinessCard> getCards() {
        return cards;
    }

    /**
     * Text comes from the application instance, while the drawables come from the constructor's
     * context.
     */
    private String getString(int id) {
        return ESTApp.instance.getString(id);
    }
}
