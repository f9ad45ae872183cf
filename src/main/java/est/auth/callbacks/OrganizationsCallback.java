/*
 * Declares a start hook, a hook receiving an ArrayList of Organization, and an error hook taking
 * an APIError.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Organization;

import java.util.ArrayList;

public interface OrganizationsCallback {

	void onStart();
	void onLoaded(ArrayList<Organization> result);
	void onError(APIError error);

}
