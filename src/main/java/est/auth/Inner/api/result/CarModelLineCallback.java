package est.auth.Inner.api.result;

import est.auth.Responses.CarModelLine;

/**
 * Callback for car model line object
 */
public interface CarModelLineCallback {

    /**
     * Called when no matching model line exists, in place of passing null.
     */
    void onNone();

    void onCarModelLine(CarModelLine carModelLine);
}
