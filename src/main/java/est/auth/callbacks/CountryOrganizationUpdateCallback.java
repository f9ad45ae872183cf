/*
 * Declares start, cancel and finish hooks, hooks for loaded Country and Organization ArrayLists,
 * and one APIError hook.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;

import java.util.ArrayList;

public interface CountryOrganizationUpdateCallback {

	void onStart();
	void onCancel();
	void onFinish();
	void onCountriesLoaded(ArrayList<Country> result);
	void onOrganizationsLoaded(ArrayList<Organization> result);
	void onError(APIError error);

}
