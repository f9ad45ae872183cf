/*
 * Declares start and finish hooks plus error and failure hooks, each taking an APIError.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;

public interface SelectCallback
{
	void onStart();
	void onError(APIError error);
	void onFinish();
	void onFailure(APIError error);
}
