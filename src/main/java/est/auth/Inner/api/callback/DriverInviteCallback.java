/*
 * Callback contract delivering a DriverInvite, with two separate APIError paths: onInviteError and
 * the general onError.
 */
package est.auth.Inner.api.callback;

import est.auth.Inner.model.APIError;
import est.auth.Responses.DriverInvite;

public interface DriverInviteCallback {
    void onInviteReceived(DriverInvite invite);

    void onInviteError(APIError error);

    void onError(APIError error);
}
