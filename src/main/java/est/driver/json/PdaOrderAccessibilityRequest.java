/*
 * Reads the "pda-value" field of a "pda-order-accessibility" message as a string and parses it to
 * an int.
 */
package est.driver.json;

import est.connection.messages.AbstractMessage;
import est.connection.messages.ApiRequest;

public class PdaOrderAccessibilityRequest extends AbstractMessage {
	@Override
	public ApiRequest newInstance() {
		return new PdaOrderAccessibilityRequest();
	}
	
	public int getPdaValue() {
		String val = getString("pda-value");
		if (val != null) {
			try {
				return Integer.parseInt(val);
			} catch (NumberFormatException e) { }
		}

		// Fallback when the value is absent or not an integer: "1" gives 1, "abc" gives 2.
		return 2;
	}
	
	@Override
	public String getCommand() {
		return "pda-order-accessibility";
	}
}
