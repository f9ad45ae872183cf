/*
 * Callback contract with success, failure, completion and completion-failure methods; both failure
 * methods receive an APIError.
 */
package est.auth.Inner.api.handler;

import est.auth.Inner.model.APIError;

public interface RetryCallback {
    void onSuccess();

    void onFailure(APIError error);

    void onComplete();

    void onCompleteFailure(APIError error);
}
