/*
 * Declares a success hook with one string and an APIError error hook.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;

public interface ErrorStringCallback
{
	void onSuccess(String p);
	void onError(APIError error);
}
