package est.auth.Inner.api.callback;

import est.auth.Inner.model.APIError;
import est.auth.Inner.response.FormInfo;

/**
 * Receives the form info returned by a token request, or an error.
 */
public interface PushTokenService {
    /**
     * Called when response is received.
     *
     * @param info in response.
     */
    void onTokenResponse(FormInfo info);

    /**
     * Called when API error occurs.
     *
     * @param apiError with details
     */
    void onError(APIError apiError);
}
