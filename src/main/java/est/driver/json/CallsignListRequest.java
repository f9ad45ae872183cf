/*
 * Asks for a device's callsign list, identified by local and main ids within an organization.
 */
package est.driver.json;

public class CallsignListRequest extends BlankRequest {

    public CallsignListRequest(String localId, String mainId, long organizationId) {
        put("local-id", localId);
        put("main-id", mainId);
        put("organization-id", organizationId);
    }

    @Override
    public String getEmptyCommand() {
        return "get-callsign-list-for-device";
    }

}
