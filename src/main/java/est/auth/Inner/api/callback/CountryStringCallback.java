/*
 * Callback contract delivering a string field with a Country, or an APIError through onError or
 * onFinalError.
 */
package est.auth.Inner.api.callback;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Country;

public interface CountryStringCallback {
    void onCountryStringReceived(String field, Country country);

    void onError(APIError error);

    void onFinalError(APIError error);
}
