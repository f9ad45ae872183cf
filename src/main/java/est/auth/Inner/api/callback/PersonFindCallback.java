/*
 * Callback contract delivering a PersonFind result, with two separate APIError paths: onFindError
 * and the general onError.
 */
package est.auth.Inner.api.callback;

import est.auth.Inner.model.APIError;
import est.auth.Responses.PersonFind;

public interface PersonFindCallback {
    void onPersonFound(final PersonFind found);

    void onFindError(final APIError error);

    void onError(APIError error);
}
