/*
 * Declares a start hook and a hook receiving an ArrayList of Country.
 */
package est.auth.callbacks;

import est.auth.Responses.Country;

import java.util.ArrayList;

public interface CountryListCallback {

	void onStart();
	void onLoaded(ArrayList<Country> result);

}
