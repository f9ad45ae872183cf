/*
 * Declares a start hook and a hook receiving a Country together with a code string.
 */
package est.auth.callbacks;

import est.auth.Responses.Country;

public interface CountryPairCallback {

	void onStart();
	void onLoaded(Country country, String code);

}
