/*
 * Callback contract delivering a string, with two APIError paths: onStringError and the general
 * onError.
 */
package est.auth.Inner.api.callback;

import est.auth.Inner.model.APIError;

public interface StringResultCallback {
    void onStringReceived(final String field);

    void onStringError(final APIError error);

    void onError(final APIError error);
}
