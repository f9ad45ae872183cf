/*
 * Builds the "buy-shift" request carrying the chosen shift id.
 */
package est.driver.json;

public class BuyShift extends BlankRequest {

	public BuyShift(long shiftId) {
		put("id", Long.valueOf(shiftId));
	}

	@Override
	public String getEmptyCommand() {
		return "buy-shift";
	}

}
