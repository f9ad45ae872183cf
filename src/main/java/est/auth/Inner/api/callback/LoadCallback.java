/*
 * Callback contract signalling completion through onLoaded, or an APIError through onError.
 */
package est.auth.Inner.api.callback;

import est.auth.Inner.model.APIError;

public interface LoadCallback {
    void onLoaded();

    void onError(APIError error);
}
