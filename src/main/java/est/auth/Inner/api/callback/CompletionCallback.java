/*
 * Callback contract with an argument-free onSuccess, and an onError carrying an APIError.
 */
package est.auth.Inner.api.callback;

import est.auth.Inner.model.APIError;

public interface CompletionCallback {
    void onSuccess();

    void onError(APIError error);
}
