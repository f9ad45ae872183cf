package est.auth.Inner.api.callback;

import est.auth.Responses.Country;

import java.util.ArrayList;

/**
 * Listens for country requests
 */
public interface CountriesCallback {
    /**
     * Called when response is received.
     *
     * @param countries received.
     */
    void onCountriesReceived(ArrayList<Country> countries);

    /**
     * Called when list is empty
     */
    void onEmpty();
}
