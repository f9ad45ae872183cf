/*
 * Extends TokensCallback with onRefreshError, so implementers handle three methods, two of which
 * take an APIError.
 */
package est.auth.Inner.api.callback;

import est.auth.Inner.model.APIError;

public interface RefreshTokensCallback extends TokensCallback {
    void onRefreshError(APIError error);
}
