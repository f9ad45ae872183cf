/*
 * Reads an "nda" message: "id", which defaults to 0, and the "c" count as a boxed Integer.
 */
package est.driver.json;

import est.connection.messages.ApiRequest;

public class NdaRequest extends ApiRequest {
	
	public NdaRequest() {
	}
	
	@Override
	public ApiRequest newInstance() {
		return new NdaRequest();
	}
	
	public long getId() {
		return optLong("id", 0L);
	}
	
	
	public Integer getCount() {
		return getInteger("c");
	}
	
	@Override
	public String getCommand() {
		return "nda";
	}

}
