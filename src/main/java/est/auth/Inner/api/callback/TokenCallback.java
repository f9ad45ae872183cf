/*
 * Callback contract delivering a single token string, or an APIError through onError.
 */
package est.auth.Inner.api.callback;

import est.auth.Inner.model.APIError;

public interface TokenCallback {
    void onTokenReceived(String token);

    void onError(APIError error);
}
