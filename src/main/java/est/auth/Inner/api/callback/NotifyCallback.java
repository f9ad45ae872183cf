/*
 * Callback contract signalling completion through onNotified, or an APIError through onError.
 */
package est.auth.Inner.api.callback;

import est.auth.Inner.model.APIError;

public interface NotifyCallback {
    void onNotified();

    void onError(APIError error);
}
