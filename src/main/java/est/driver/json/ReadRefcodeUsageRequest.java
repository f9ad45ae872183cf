/*
 * Sends read-refcode-usage with a person id, their role type id and a refcode id.
 */
package est.driver.json;

public class ReadRefcodeUsageRequest extends BlankRequest {

    public ReadRefcodeUsageRequest(long personId, long roleType, long refcodeId) {
        put("person-id", personId);
        put("person-role-type-id", roleType);
        put("refcode-id", refcodeId);
    }

    @Override
    public String getEmptyCommand() {
        return "read-refcode-usage";
    }

}
