package est.auth.Inner.api.callback;

import est.auth.Inner.model.APIError;

/**
 * Listens for refresh requests
 */
public interface RefreshCallback {
    /**
     * Called when refresh was successful.
     */
    void onSuccess();

    /**
     * Called when refresh fails.
     *
     * @param error containing result of request.
     */
    void onError(APIError error);
}
