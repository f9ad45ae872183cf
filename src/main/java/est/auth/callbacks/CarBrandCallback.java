/*
 * Declares a start hook and a hook receiving one loaded CarBrand.
 */
package est.auth.callbacks;

import est.auth.Responses.CarBrand;

public interface CarBrandCallback
{
	void onStart();
	void onLoaded(CarBrand carBrand);
}
