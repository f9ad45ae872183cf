/*
 * Callback contract for an action: success, failure, completion and completion-failure methods,
 * each failure carrying an APIError.
 */
package est.auth.Inner.api.handler;

import est.auth.Inner.model.APIError;

public interface ActionCallback {
    void onSuccess();

    void onFailure(APIError error);

    void onComplete();

    void onCompleteFailure(APIError error);
}
