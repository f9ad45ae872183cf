package est.auth.Inner.api.callback;

import est.auth.Responses.CarColor;

import java.util.ArrayList;

/**
 * Listens for requests to colors list
 */
public interface CarColorsCallback {
    /**
     * Called when response is received.
     *
     * @param carColors received.
     */
    void onCarColorsReceived(ArrayList<CarColor> carColors);

    /**
     * Called when list is empty
     */
    void onEmpty();
}
