/*
 * Callback contract signalling dismissal through onDismissed, or an APIError through onError.
 */
package est.auth.Inner.api.callback;

import est.auth.Inner.model.APIError;

public interface DismissCallback {
    void onDismissed();

    void onError(APIError error);
}
