package est.auth.Inner.api.callback;

import est.auth.Responses.Taxi;

import java.util.ArrayList;

/**
 * Listens for requests to active taxi list
 */
@SuppressWarnings("unused")
public interface TaxiListCallback {
    /**
     * Called when response is received.
     *
     * @param taxis received.
     */
    void onTaxisReceived(ArrayList<Taxi> taxis);

    /**
     * Called when there are no taxis.
     */
    void onEmpty();
}
