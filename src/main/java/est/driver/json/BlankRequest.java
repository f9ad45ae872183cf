/*
 * Request with an empty command string; newInstance returns null, so it supplies no fresh copies.
 */
package est.driver.json;

import est.connection.messages.ApiRequest;

public class BlankRequest extends ApiRequest {

	@Override
	public String getCommand() {
		return getEmptyCommand();
	}

	@Override
	public ApiRequest newInstance() {
		return null;
	}
	
	public String getEmptyCommand() {
		return "";
	}

}
