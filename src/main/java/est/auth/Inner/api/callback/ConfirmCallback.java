/*
 * Callback contract signalling confirmation through onConfirmed, or an APIError through onError.
 */
package est.auth.Inner.api.callback;

import est.auth.Inner.model.APIError;

public interface ConfirmCallback {
    void onConfirmed();

    void onError(APIError error);
}
