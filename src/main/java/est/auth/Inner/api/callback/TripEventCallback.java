/*
 * Callback contract with three outcomes: argument-free success, an APIError, or cancellation.
 */
package est.auth.Inner.api.callback;

import est.auth.Inner.model.APIError;

public interface TripEventCallback {
    void onSuccess();

    void onError(APIError error);

    void onCancelled();
}
