/*
 * Declares a start hook and a hook receiving an ArrayList of CarModel.
 */
package est.auth.callbacks;

import est.auth.Responses.CarModel;

import java.util.ArrayList;

public interface CarModelListCallback
{
	void onStart();
	void onLoaded(ArrayList<CarModel> carModels);
}
