/*
 * Single-method callback that receives one CarInfo result and has no failure method.
 */
package est.auth.Inner.api.result;

import est.auth.Responses.CarInfo;

public interface CarInfoCallback {
    void onCarInfo(CarInfo carInfo);
}
