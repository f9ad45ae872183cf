/*
 * Two hooks for the card deletion flow: onStart, and onError with an APIError.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;

public interface DeleteCardCallback {
	void onStart();
	void onError(APIError error);
}
