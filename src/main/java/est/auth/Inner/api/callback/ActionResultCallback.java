/*
 * Callback contract reporting argument-free success, or an APIError through onError or
 * onFinalError.
 */
package est.auth.Inner.api.callback;

import est.auth.Inner.model.APIError;

public interface ActionResultCallback {
    void onSuccess();

    void onError(APIError error);

    void onFinalError(APIError error);
}
