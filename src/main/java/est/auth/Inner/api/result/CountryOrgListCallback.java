/*
 * Callback contract that delivers country and organization lists through separate methods, plus
 * success, failure, completion and completion-failure signals; both failure methods take an
 * APIError.
 */
package est.auth.Inner.api.result;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;

import java.util.ArrayList;

public interface CountryOrgListCallback {

    void onSuccess();

    void onFailure(APIError error);

    void onCountries(ArrayList<Country> countries);

    void onComplete();

    void onCompleteFailure(APIError error);

    void onOrganizations(ArrayList<Organization> organizations);
}
