/*
 * Reads an "adc" message: the "id" field falls back to 0 through optLong, while the "c" and "q"
 * counts come back as boxed Integers.
 */
package est.driver.json;

import est.connection.messages.ApiRequest;

public class AdcRequest extends ApiRequest {
	
	public AdcRequest() {
	}
	
	@Override
	public ApiRequest newInstance() {
		return new AdcRequest();
	}
	
	public long getId() {
		return optLong("id", 0L);
	}
	
	public Integer getCountC() {
		return getInteger("c");
	}
	
	public Integer getCountQ() {
		return getInteger("q");
	}
	
	
	@Override
	public String getCommand() {
		return "adc";
	}

}
