package est.auth.Inner.api.result;

import est.auth.Responses.CarColor;

/**
 * Callback for car color object
 */
public interface CarColorCallback {

    /**
     * Called when no matching color exists, in place of passing null to onCarColor.
     */
    void onNone();

    void onCarColor(CarColor carColor);
}
