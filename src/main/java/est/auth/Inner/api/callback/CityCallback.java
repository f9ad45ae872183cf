package est.auth.Inner.api.callback;

import est.auth.Responses.City;

/**
 * Listens for requests to city info
 */
public interface CityCallback {
    /**
     * Called when response is received.
     *
     * @param city is information about requested city.
     */
    void onCityReceived(City city);

    /**
     * Called when no city is received.
     */
    void onEmpty();
}
