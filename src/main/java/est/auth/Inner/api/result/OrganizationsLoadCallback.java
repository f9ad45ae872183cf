/*
 * Callback contract for loading organizations: one list delivery plus success and failure signals,
 * with failure taking an APIError.
 */
package est.auth.Inner.api.result;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Organization;

import java.util.ArrayList;

public interface OrganizationsLoadCallback {

    void onSuccess();

    void onFailure(APIError error);

    void onOrganizations(ArrayList<Organization> organizations);
}
