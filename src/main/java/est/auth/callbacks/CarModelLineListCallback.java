/*
 * Declares a start hook and a hook receiving an ArrayList of CarModelLine.
 */
package est.auth.callbacks;

import est.auth.Responses.CarModelLine;

import java.util.ArrayList;

public interface CarModelLineListCallback
{
	void onStart();
	void onLoaded(ArrayList<CarModelLine> carModelLines);
}
