/*
 * Declares start and finish hooks, Country and Organization result hooks, and three APIError
 * hooks. Organizations arrive as a List, not as an ArrayList.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;

import java.util.ArrayList;
import java.util.List;

public interface CountryOrganizationListCallback {

	void onStart();
	void onFinish();
	void onCountriesLoaded(ArrayList<Country> result);
	void onOrganizationsLoaded(List<Organization> result);
	void onFailure(APIError error);
	void onCancelError(APIError error);
	void onError(APIError error);

}
