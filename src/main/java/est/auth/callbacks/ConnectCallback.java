/*
 * Declares public start, failure and error hooks; both failure and error carry an APIError.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;

public interface ConnectCallback
{
	public void onStart();
	public void onFailure(APIError error);
	public void onError(APIError error);
}
