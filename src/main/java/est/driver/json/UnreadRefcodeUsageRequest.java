/*
 * Requests unread refcode usage for a person in a city and an organization; office-id is always
 * passed as null.
 */
package est.driver.json;

public class UnreadRefcodeUsageRequest extends BlankRequest {

    public UnreadRefcodeUsageRequest(long personId, long cityId, long orgId) {
        put("person-id", personId);
        put("city-id", cityId);
        put("office-id", null);
        put("org-id", orgId);
    }

    @Override
    public String getEmptyCommand() {
        return "get-unread-refcode-usage";
    }

}
