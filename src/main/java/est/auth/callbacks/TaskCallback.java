/*
 * Declares start and finish hooks with an error hook taking an APIError.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;

public interface TaskCallback
{
	void onStart();
	void onError(APIError error);
	void onFinish();
}
