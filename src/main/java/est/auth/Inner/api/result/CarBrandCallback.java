package est.auth.Inner.api.result;

import est.auth.Responses.CarBrand;

/**
 * Callback for car brand object
 */
public interface CarBrandCallback {

    /**
     * Called when no matching brand exists, in place of passing null to onCarBrand.
     */
    void onNone();

    void onCarBrand(CarBrand carBrand);
}
