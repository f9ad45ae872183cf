/*
 * Declares a start hook and a hook receiving an ArrayList of City.
 */
package est.auth.callbacks;

import est.auth.Responses.City;

import java.util.ArrayList;

public interface CityListCallback
{
	void onStart();
	void onLoaded(ArrayList<City> cities);
}
