/*
 * Besides the country and organization list methods and the success, failure and completion
 * signals, this contract adds a no-argument onReset; only onFailure carries an APIError.
 */
package est.auth.Inner.api.result;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;

import java.util.ArrayList;

/**
 * Callback for combined lists
 */
public interface MixedListCallback {
    void onSuccess();

    void onFailure(APIError error);

    void onReset();

    void onCountries(ArrayList<Country> countries);

    void onComplete();

    void onOrganizations(ArrayList<Organization> organizations);
}
