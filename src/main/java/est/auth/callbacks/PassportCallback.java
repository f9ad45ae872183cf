/*
 * Declares two hooks: one receives a Passport, the other an APIError.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Passport;

public interface PassportCallback {

	void onLoaded(Passport result);
	void onError(APIError error);

}
