/*
 * Minimal callback with only success, or failure carrying an APIError, and no result value.
 */
package est.auth.Inner.api.result;

import est.auth.Inner.model.APIError;

public interface VoidCallback {
    void onSuccess();

    void onFailure(APIError error);
}
