package est.auth.Inner.api.callback;

import est.auth.Responses.CarRegnumMask;

import java.util.ArrayList;

/**
 * Unlike TokensCallback and similar types, an empty list is reported through onEmpty and there is
 * no error method.
 */
public interface CarRegnumMasksCallback {
    /**
     * Called when response is received.
     *
     * @param carRegnumMasks received.
     */
    void onRegnumMasksReceived(ArrayList<CarRegnumMask> carRegnumMasks);

    /**
     * Called when list is empty
     */
    void onEmpty();
}
