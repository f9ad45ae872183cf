/*
 * Declares a start hook and a hook receiving an ArrayList of CarBrand.
 */
package est.auth.callbacks;

import est.auth.Responses.CarBrand;

import java.util.ArrayList;

public interface CarBrandListCallback
{
	void onStart();
	void onLoaded(ArrayList<CarBrand> carBrands);
}
