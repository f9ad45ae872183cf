/*
 * Logs the driver off, passing the shift-off value unchanged.
 */
package est.driver.json;

public class LogoffRequest extends BlankRequest {

    public LogoffRequest(int shiftOff) {
        put("shift-off", shiftOff);
    }

    @Override
    public String getEmptyCommand() {
        return "logoff";
    }

}
