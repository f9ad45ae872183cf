/*
 * Request for the "set-parking" command carrying the chosen area id.
 */
package est.driver.json;

public class SetParkingRequest extends BlankRequest {

    /**
     * The area id is always put, including 0.
     */
    public SetParkingRequest(long areaId) {
        put("area-id", areaId);
    }

    @Override
    public String getEmptyCommand() {
        return "set-parking";
    }
}
