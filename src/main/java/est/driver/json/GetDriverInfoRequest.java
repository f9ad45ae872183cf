/*
 * Requests driver information; the command carries no parameters.
 */
package est.driver.json;

public class GetDriverInfoRequest extends BlankRequest {

    public GetDriverInfoRequest() {
    }

    @Override
    public String getEmptyCommand() {
        return "get-driver-info";
    }

}
