/*
 * Reads the "dist" and "time" fields of a "gps-trace" message as boxed Integers; newInstance
 * yields a fresh empty instance.
 */
package est.driver.json;

import est.connection.messages.ApiRequest;

public class GpsTraceRequest extends ApiRequest {
	
	public GpsTraceRequest() {
	}
	
	@Override
	public ApiRequest newInstance() {
		return new GpsTraceRequest();
	}
	
	public Integer getDistance() {
		return getInteger("dist");
	}
	
	public Integer getTime() {
		return getInteger("time");
	}
	
	@Override
	public String getCommand() {
		return "gps-trace";
	}

}
