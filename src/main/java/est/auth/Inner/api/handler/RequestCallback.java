/*
 * Callback contract for a request, with success, failure, completion and completion-failure
 * methods; both failure methods take an APIError.
 */
package est.auth.Inner.api.handler;

import est.auth.Inner.model.APIError;

public interface RequestCallback {

    void onSuccess();

    void onFailure(APIError error);

    void onComplete();

    void onCompleteFailure(APIError error);
}
