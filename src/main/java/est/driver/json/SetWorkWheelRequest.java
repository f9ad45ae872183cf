/*
 * Request for the "set-work-wheel" command, with an optional car id.
 */
package est.driver.json;

public class SetWorkWheelRequest extends BlankRequest {

    public SetWorkWheelRequest(long carId) {
        // A car id of 0 leaves "car-id" out entirely, so new SetWorkWheelRequest(0) sends the
        // command with no car.
        if (carId != 0) {
            put("car-id", carId);
        }
    }

    @Override
    public String getEmptyCommand() {
        return "set-work-wheel";
    }
}
