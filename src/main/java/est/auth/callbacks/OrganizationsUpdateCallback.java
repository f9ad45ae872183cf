/*
 * Declares a start hook and two hooks with the same ArrayList of Organization type, onLoaded and
 * onUpdated, plus an APIError error hook.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Organization;

import java.util.ArrayList;

public interface OrganizationsUpdateCallback {

	void onStart();
	void onLoaded(ArrayList<Organization> result);
	void onUpdated(ArrayList<Organization> result);
	void onError(APIError error);

}
