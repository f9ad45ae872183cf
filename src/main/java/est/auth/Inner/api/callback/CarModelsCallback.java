package est.auth.Inner.api.callback;

import est.auth.Responses.CarModel;

import java.util.ArrayList;

/**
 * Listens for requests to models list
 */
public interface CarModelsCallback {
    /**
     * Called when response is received.
     *
     * @param carModels received.
     */
    void onCarModelsReceived(ArrayList<CarModel> carModels);

    /**
     * Called when list is empty
     */
    void onEmpty();
}
