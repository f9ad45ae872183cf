package est.auth.Inner.api.callback;

import est.auth.Responses.City;

import java.util.ArrayList;

/**
 * Listens for requests to cities list
 */
public interface CitiesCallback {
    /**
     * Called when response is received.
     *
     * @param cities received.
     */
    void onCitiesReceived(ArrayList<City> cities);

    /**
     * Called when list is empty
     */
    void onEmpty();
}
