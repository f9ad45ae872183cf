/*
 * Request for the "shift-end" command, which carries no parameters.
 */
package est.driver.json;

public class ShiftEndRequest extends BlankRequest {

    public ShiftEndRequest() {}

    @Override
    public String getEmptyCommand() {
        return "shift-end";
    }
}
