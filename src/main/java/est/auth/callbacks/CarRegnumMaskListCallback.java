/*
 * Declares a start hook and a hook receiving an ArrayList of CarRegnumMask.
 */
package est.auth.callbacks;

import est.auth.Responses.CarRegnumMask;

import java.util.ArrayList;

public interface CarRegnumMaskListCallback
{
	void onStart();
	void onLoaded(ArrayList<CarRegnumMask> regnumMasks);
}
