/*
 * Extends RefreshCallback and redeclares its two methods, adding an onFailure hook.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;

public interface CancelCallback extends RefreshCallback
{
	void onStart();
	void onError(APIError error);
	void onFailure(APIError error);
}
