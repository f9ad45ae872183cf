/*
 * Callback contract delivering two strings together through onResult, or an APIError through
 * onError.
 */
package est.auth.Inner.api.callback;

import est.auth.Inner.model.APIError;

public interface PairResultCallback {
    void onResult(final String field1, String field2);

    void onError(final APIError error);
}
