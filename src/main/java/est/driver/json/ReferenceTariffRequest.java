/*
 * Reads a "ref-tariff" message field by field: the name, price, the "pp-dist"/"pp-time" integers,
 * the "btax-dist"/"btax-time" floats, speed limit and two pay-sum values, each from its own key.
 */
package est.driver.json;

import est.connection.messages.ApiRequest;

public class ReferenceTariffRequest extends ApiRequest {
	
	public ReferenceTariffRequest() {
	}
	
	@Override
	public ApiRequest newInstance() {
		return new ReferenceTariffRequest();
	}
	
	public String getName() {
		return getString("n");
	}
	
	public Float getPrice() {
		return getFloat("pp");
	}
	
	public Integer getPriceDistance() {
		return getInteger("pp-dist");
	}
	
	public Integer getPriceTime() {
		return getInteger("pp-time");
	}
	
	public Float getBtaxDistance() {
		return getFloat("btax-dist");
	}
	
	public Float getBtaxTime() {
		return getFloat("btax-time");
	}
	
	public Integer getSpeedLimit() {
		return getInteger("speed-limit");
	}
	
	/**
	 * The value comes from the key "max-pay-sum-lsl".
	 */
	public Float getMaxPaySum() {
		
		return getFloat("max-pay-sum-lsl");
	}
	
	
	public Integer getMinSumPriority() {
		return getInteger("min-sum-prio");
	}
	
	@Override
	public String getCommand() {
		return "ref-tariff";
	}

}
