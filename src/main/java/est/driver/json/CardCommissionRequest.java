/*
 * Reads the three card fees of a "card-commission" message, each defaulting to 0.0, and sums them.
 */
package est.driver.json;

import est.connection.messages.ApiRequest;

public class CardCommissionRequest extends ApiRequest {
	
	public CardCommissionRequest() {
	}
	
	@Override
	public ApiRequest newInstance() {
		return new CardCommissionRequest();
	}
	
	public Float getFeeCardBank() {
		return optFloat("fee-card-bank", 0.0f);
	}
	
	public Float getFeeCardEst() {
		return optFloat("fee-card-est", 0.0f);
	}
	
	public Float getFeeCardOrganization() {
		return optFloat("fee-card-organization", 0.0f);
	}
	
	/**
	 * Absent fees count as 0, so bank 1.5, est missing and organization 0.5 give 2.0.
	 */
	public Float getTotalFee() {
		return getFeeCardBank() + getFeeCardEst() + getFeeCardOrganization();
	}

	
	@Override
	public String getCommand() {
		return "card-commission";
	}

}
