/*
 * Callback contract delivering a Tokens model, or an APIError through onTokensError.
 */
package est.auth.Inner.api.callback;

import est.auth.Inner.model.APIError;
import est.auth.Inner.model.Tokens;

public interface TokensCallback {
    void onTokensReceived(Tokens tokens);

    void onTokensError(APIError error);
}
