/*
 * Reads a "sell-shift" message: sell id, shift id, start time from "st-dt" and status, each
 * defaulting to 0 when absent.
 */
package est.driver.json;

import est.connection.messages.ApiRequest;

public class SellShiftRequest extends ApiRequest {
	
	@Override
	public ApiRequest newInstance() {
		return new SellShiftRequest();
	}
	
	public long getSellId() {
		return optLong("id-sell", 0L);
	}
	
	public long getShiftId() {
		return optLong("id-shift", 0L);
	}
	
	public long getStartTime() {
		return optLong("st-dt", 0L);
	}
	
	public int getStatus() {
		return optInt("status", 0);
	}
	
	@Override
	public String getCommand() {
		return "sell-shift";
	}
}
