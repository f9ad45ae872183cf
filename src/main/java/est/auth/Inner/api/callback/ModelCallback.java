/*
 * Callback contract that delivers a PersonResponse model, or an APIError through onError.
 */
package est.auth.Inner.api.callback;

import est.auth.Inner.model.APIError;
import est.auth.Inner.model.PersonResponse;

public interface ModelCallback {
    void onModelReceived(PersonResponse model);

    void onError(APIError error);
}
