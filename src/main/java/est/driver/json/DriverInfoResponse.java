/*
 * Holds the "driver-info" reply JSON and converts it on demand into a DriverInfo2.
 */
package est.driver.json;

import com.google.gson.Gson;

import est.connection.messages.ApiRequest;

public class DriverInfoResponse extends ApiRequest {

    public DriverInfoResponse() {
        super();
    }

    @Override
    public ApiRequest newInstance() {
        return new DriverInfoResponse();
    }

    @Override
    public String getCommand() {
        return "driver-info";
    }

    public DriverInfo2 getDriverInfo() {
        return new Gson().fromJson(json.toString(), DriverInfo2.class);
    }
}
