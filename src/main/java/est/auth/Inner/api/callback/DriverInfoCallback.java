/*
 * Callback contract that hands over a DriverInfo model, or an APIError through onError.
 */
package est.auth.Inner.api.callback;

import est.auth.Inner.model.APIError;
import est.auth.Inner.model.DriverInfo;

public interface DriverInfoCallback {
    void onDriverInfoReceived(DriverInfo info);

    void onError(APIError error);
}
