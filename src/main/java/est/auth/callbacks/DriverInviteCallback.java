/*
 * Declares a hook receiving a DriverInvite, plus failure and error hooks taking an APIError.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.DriverInvite;

public interface DriverInviteCallback {

	void onLoaded(DriverInvite result);
	void onFailure(APIError error);
	void onError(APIError error);

}
