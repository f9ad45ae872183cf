/*
 * Reads the "main-id" string of an "obj-main-id" message; newInstance yields a fresh empty
 * instance.
 */
package est.driver.json;

import est.connection.messages.ApiRequest;

public class MainIdRequest extends ApiRequest {
	
	public MainIdRequest() {
	}
	
	@Override
	public ApiRequest newInstance() {
		return new MainIdRequest();
	}
	
	public String getMainId() {
		return getString("main-id");
	}
	
	@Override
	public String getCommand() {
		return "obj-main-id";
	}
}
