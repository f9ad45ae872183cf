/*
 * Reports that the driver has arrived for the order with this id.
 */
package est.driver.json;

public class DriverArriveRequest extends BlankRequest {

    public DriverArriveRequest(String sOid) {
        put("s-oid", sOid);
    }

    @Override
    public String getEmptyCommand() {
        return "driver-arrive";
    }

}
