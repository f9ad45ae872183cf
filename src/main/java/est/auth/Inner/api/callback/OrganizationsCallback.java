package est.auth.Inner.api.callback;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Organization;

import java.util.ArrayList;

/**
 * Listens for requests to organizations
 */
public interface OrganizationsCallback {
    /**
     * Called when response is received.
     *
     * @param organizations received.
     */
    void onOrganizationsReceived(ArrayList<Organization> organizations);

    /**
     * Called when request fails.
     *
     * @param error is processed error.
     */
    void onError(APIError error);
}
