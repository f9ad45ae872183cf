/*
 * Ends a logout with onSuccess, or with onError carrying the APIError.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;

public interface LogoutCallback {
	void onSuccess();
	void onError(APIError error);
}
