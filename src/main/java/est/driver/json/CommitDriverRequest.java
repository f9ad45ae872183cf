/*
 * Commits a driver to an order by its id; car-id is sent only when non-zero.
 */
package est.driver.json;

public class CommitDriverRequest extends BlankRequest {

    public CommitDriverRequest(String sOid, long carId) {
        put("s-oid", sOid);
        if (carId != 0) {
            put("car-id", carId);
        } 
    }

    @Override
    public String getEmptyCommand() {
        return "commit-driver";
    }

}
