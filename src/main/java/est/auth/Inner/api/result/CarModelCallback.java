package est.auth.Inner.api.result;

import est.auth.Responses.CarModel;

/**
 * Callback for car model object
 */
public interface CarModelCallback {

    /**
     * Called when no matching model exists, in place of passing null to onCarModel.
     */
    void onNone();

    void onCarModel(CarModel carModel);
}
