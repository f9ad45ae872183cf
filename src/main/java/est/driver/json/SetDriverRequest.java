/*
 * Sends set-driver for the order with the given id.
 */
package est.driver.json;

public class SetDriverRequest extends BlankRequest {

    public SetDriverRequest(String sOid) {
        put("s-oid", sOid);
    }

    @Override
    public String getEmptyCommand() {
        return "set-driver";
    }

}
