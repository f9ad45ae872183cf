/*
 * Callback contract for loading lists, where countries and organizations arrive through separate
 * ArrayList methods alongside success, failure and completion signals; failure carries an
 * APIError.
 */
package est.auth.Inner.api.handler;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;

import java.util.ArrayList;

public interface ListsCallback {

    void onSuccess();

    void onFailure(APIError error);

    void onCountries(ArrayList<Country> countries);

    void onComplete();

    void onOrganizations(ArrayList<Organization> organizations);
}
