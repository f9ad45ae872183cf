/*
 * Declares a success hook taking a string, plus error and failure hooks taking an APIError.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;

public interface StatusCallback
{
	void onSuccess(String p);
	void onError(APIError error);
	void onFailure(APIError error);
}
