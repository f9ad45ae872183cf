/*
 * Reads the "id" and "v" version fields of a "riv" message, both defaulting to 0 when absent.
 */
package est.driver.json;

import est.connection.messages.ApiRequest;

public class RivRequest extends ApiRequest {
	
	public RivRequest() {
	}
	
	@Override
	public ApiRequest newInstance() {
		return new RivRequest();
	}
	
	public long getId() {
		return optLong("id", 0L);
	}
	
	public int getVersion() {
		return optInt("v", 0);
	}
	
	@Override
	public String getCommand() {
		return "riv";
	}

}
