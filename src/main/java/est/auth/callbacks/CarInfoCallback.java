/*
 * Declares a single hook that receives a loaded CarInfo object.
 */
package est.auth.callbacks;

import est.auth.Responses.CarInfo;

public interface CarInfoCallback
{
	void onLoaded(CarInfo carInfo);
}
