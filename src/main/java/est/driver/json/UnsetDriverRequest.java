/*
 * Request for the "unset-driver" command, sending the given s-oid string as is.
 */
package est.driver.json;

public class UnsetDriverRequest extends BlankRequest {

    public UnsetDriverRequest(String sOid) {
        put("s-oid", sOid);
    }

    @Override
    public String getEmptyCommand() {
        return "unset-driver";
    }
}
