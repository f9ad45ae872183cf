/*
 * Declares a start hook and a hook receiving an ArrayList of CarColor.
 */
package est.auth.callbacks;

import est.auth.Responses.CarColor;

import java.util.ArrayList;

public interface CarColorListCallback
{
	void onStart();
	void onLoaded(ArrayList<CarColor> carColors);
}
