/*
 * Callback contract that delivers countries as an ArrayList but organizations as any List, with
 * success, failure, completion, completion-failure and cancel-failure signals, each failure taking
 * an APIError.
 */
package est.auth.Inner.api.result;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;

import java.util.ArrayList;
import java.util.List;

public interface ExtendedListCallback {

    void onSuccess();

    void onFailure(APIError error);

    void onCountries(ArrayList<Country> countries);

    void onComplete();

    void onCompleteFailure(APIError error);

    void onOrganizations(List<Organization> organizations);

    void onCancelFailure(APIError error);
}
