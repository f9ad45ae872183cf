/*
 * Declares a success hook taking url and pickedName strings, and an APIError error hook.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;

public interface PairCallback
{
	void onSuccess(String url, String pickedName);
	void onError(APIError error);
}
