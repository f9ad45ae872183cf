/*
 * Callback that receives either a long timestamp value or an APIError failure.
 */
package est.auth.Inner.api.result;

import est.auth.Inner.model.APIError;

public interface TimestampCallback {
    void onTimestamp(long tnowTs);

    void onFailure(APIError error);
}
