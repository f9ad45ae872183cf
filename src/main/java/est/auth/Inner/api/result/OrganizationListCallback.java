/*
 * Callback contract for organization lists that separates a full list delivery from an appended
 * one, plus success and failure signals, with failure taking an APIError.
 */
package est.auth.Inner.api.result;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Organization;

import java.util.ArrayList;

public interface OrganizationListCallback {

    void onSuccess();

    void onFailure(APIError error);

    void onOrganizations(ArrayList<Organization> organizations);

    void onAppendOrganizations(ArrayList<Organization> organizations);
}
