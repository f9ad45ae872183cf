/*
 * Request for the "shift-begin" command; both area id and car id are always sent.
 */
package est.driver.json;

public class ShiftBeginRequest extends BlankRequest {

    /**
     * Unlike SetWorkWheelRequest, a zero car id is still put here as "car-id": 0.
     */
    public ShiftBeginRequest(long areaId, long carId) {
        put("area-id", areaId);
        put("car-id", carId);
    }

    @Override
    public String getEmptyCommand() {
        return "shift-begin";
    }
}
