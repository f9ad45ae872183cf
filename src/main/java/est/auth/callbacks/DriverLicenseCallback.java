/*
 * Declares two hooks: one receives a DriverLicense, the other an APIError.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.DriverLicense;

public interface DriverLicenseCallback {

	void onLoaded(DriverLicense result);
	void onError(APIError error);

}
