/*
 * Declares a hook receiving a PersonFind, plus failure and error hooks taking an APIError.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.PersonFind;

public interface PersonFindCallback {

	void onLoaded(PersonFind result);
	void onFailure(APIError error);
	void onError(APIError error);

}
