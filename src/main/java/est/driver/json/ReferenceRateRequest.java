/*
 * Reads the id, the name and the "max" value of a "ref-rate" message.
 */
package est.driver.json;

import est.connection.messages.ApiRequest;

public class ReferenceRateRequest extends ApiRequest {
	/**
	 * Nothing in this class sets this public field, so it stays null unless other code assigns it.
	 */
	public Integer defaultMax = null;
	
	public ReferenceRateRequest() {
	}
	
	@Override
	public ApiRequest newInstance() {
		return new ReferenceRateRequest();
	}
	
	public long getId() {
		return optLong("id", 0L);
	}
	
	public String getName() {
		return getString("n");
	}
	
	public Integer getMax() {
		return getInteger("max");
	}
	
	@Override
	public String getCommand() {
		return "ref-rate";
	}

}
