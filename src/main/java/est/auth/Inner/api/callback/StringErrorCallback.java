/*
 * Callback contract delivering a single string, or an APIError through onError.
 */
package est.auth.Inner.api.callback;

import est.auth.Inner.model.APIError;

public interface StringErrorCallback {
    void onStringReceived(final String field);

    void onError(APIError error);
}
