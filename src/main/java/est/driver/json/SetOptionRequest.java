/*
 * Stores one option value under a numeric key.
 */
package est.driver.json;

public class SetOptionRequest extends BlankRequest {

    public SetOptionRequest(long key, String value) {
        put("key", key);
        put("value", value);
    }

    @Override
    public String getEmptyCommand() {
        return "set-option";
    }

}
