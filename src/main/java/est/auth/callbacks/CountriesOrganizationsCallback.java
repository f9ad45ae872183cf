/*
 * Declares start and finish hooks, separate hooks for loaded Country and Organization lists, and
 * two APIError hooks, onFailure and onError.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;

import java.util.ArrayList;

public interface CountriesOrganizationsCallback {

	void onStart();
	void onFinish();
	void onCountriesLoaded(ArrayList<Country> result);
	void onOrganizationsLoaded(ArrayList<Organization> result);
	void onFailure(APIError error);
	void onError(APIError error);

}
