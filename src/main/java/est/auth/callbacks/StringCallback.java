/*
 * Declares a success hook taking one string and an APIError error hook.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;

public interface StringCallback
{
	void onSuccess(String p);
	void onError(APIError error);
}
