/*
 * Sends the execute-order command for the order with the given id.
 */
package est.driver.json;

public class ExecuteOrderRequest extends BlankRequest {

    public ExecuteOrderRequest(String sOid) {
        put("s-oid", sOid);
    }

    @Override
    public String getEmptyCommand() {
        return "execute-order";
    }

}
