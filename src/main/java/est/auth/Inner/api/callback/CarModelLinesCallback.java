package est.auth.Inner.api.callback;

import est.auth.Responses.CarModelLine;

import java.util.ArrayList;

/**
 * Listens for requests to model lines list
 */
public interface CarModelLinesCallback {
    /**
     * Called when response is received.
     *
     * @param carModelLines received.
     */
    void onCarModelLinesReceived(ArrayList<CarModelLine> carModelLines);

    /**
     * Called when list is empty
     */
    void onEmpty();
}
