/*
 * Carries the "java-server-info" command with no fields of its own; newInstance yields a fresh
 * instance.
 */
package est.driver.json;

import est.connection.messages.ApiRequest;

public class JavaServerInfoRequest extends ApiRequest {
	@Override
	public ApiRequest newInstance() {
		return new JavaServerInfoRequest();
	}
	
	@Override
	public String getCommand() {
		return "java-server-info";
	}
}
