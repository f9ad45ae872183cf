package est.auth.Inner.api.callback;

import est.auth.Responses.CarBrand;

import java.util.ArrayList;

/**
 * Listens for requests to brands list
 */
public interface CarBrandsCallback {
    /**
     * Called when response is received.
     *
     * @param carBrands received.
     */
    void onCarBrandsReceived(ArrayList<CarBrand> carBrands);

    /**
     * Called when list is empty
     */
    void onEmpty();
}
