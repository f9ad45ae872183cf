/*
 * Sets the driver's status to the given numeric id.
 */
package est.driver.json;

public class SetDriverStatusRequest extends BlankRequest {

    public SetDriverStatusRequest(int id) {
        put("id", id);
    }

    @Override
    public String getEmptyCommand() {
        return "set-driver-status";
    }

}
