/*
 * Reads a "callsign-info" message: the callsign name as a string, and "driver-id" with a default
 * of 0 through optLong.
 */
package est.driver.json;

import est.connection.messages.ApiRequest;

public class CallsignInfoRequest extends ApiRequest {	
	@Override
	public ApiRequest newInstance() {
		return new CallsignInfoRequest();
	}
	
	public String getCallsignName() {
		return getString("callsign-name");
	}
	
	public long getDriverId() {
		return optLong("driver-id", 0L);
	}
	
	@Override
	public String getCommand() {
		return "callsign-info";
	}
}
