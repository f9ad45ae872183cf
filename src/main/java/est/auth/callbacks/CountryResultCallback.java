/*
 * Declares a hook receiving a code and a Country, plus failure and error hooks, each taking an
 * APIError.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Country;

public interface CountryResultCallback {

	void onLoaded(String code, Country result);
	void onFailure(APIError error);
	void onError(APIError error);

}
