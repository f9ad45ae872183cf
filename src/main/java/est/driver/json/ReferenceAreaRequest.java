/*
 * Reads a "ref-area" message: id and type defaulting to 0, the name from "n", and the "cid" array
 * returned as raw JSON.
 */
package est.driver.json;

import org.json.JSONArray;

import est.connection.messages.ApiRequest;

public class ReferenceAreaRequest extends ApiRequest {
	
	public ReferenceAreaRequest() {
	}
	
	@Override
	public ApiRequest newInstance() {
		return new ReferenceAreaRequest();
	}
	
	public long getId() {
		return optLong("id", 0L);
	}
	
	public String getName() {
		return getString("n");
	}
	
	public int getType() {
		return optInt("t", 0);
	}
	
	public JSONArray getCids() {
		return getArray("cid");
	}
	
	@Override
	public String getCommand() {
		return "ref-area";
	}

}
