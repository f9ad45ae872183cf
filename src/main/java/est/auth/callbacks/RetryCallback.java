/*
 * Declares a start hook and an error hook that receives an APIError.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;

public interface RetryCallback
{
	void onStart();
	void onError(APIError error);
}
