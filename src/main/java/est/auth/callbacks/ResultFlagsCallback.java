/*
 * Declares start and APIError hooks, plus a result hook with two booleans: passport and license.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;

public interface ResultFlagsCallback
{
	void onStart();
	void onError(APIError error);
	void onResult(boolean isPassportOk, boolean isLicenseOk);
}
