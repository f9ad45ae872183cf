/*
 * Callback contract delivering a string field with a long value, or an APIError through onError or
 * onFinalError.
 */
package est.auth.Inner.api.callback;

import est.auth.Inner.model.APIError;

public interface LongValueCallback {
    void onLongValueReceived(String field, final long value);

    void onError(APIError error);

    void onFinalError(APIError error);
}
