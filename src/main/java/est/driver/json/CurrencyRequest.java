/*
 * Deprecated reader for a "currency" message: currency text, order, the UTF symbol code as a boxed
 * Integer, and a precision that defaults to 0.0.
 */
package est.driver.json;

import est.connection.messages.ApiRequest;

@Deprecated
public class CurrencyRequest extends ApiRequest {	
	
	@Override
	public ApiRequest newInstance() {
		return new CurrencyRequest();
	}
	
	public String getCurrencyText() {
		return getString("currency-text");
	}
	
	public String getOrder() {
		return getString("order");
	}
	
	public Integer getUtfSymbolCode() {
		return getInteger("utf-symbol-code");
	}
	
	public double getPrecision() {
		return optDouble("precision", 0.0);
	}
	
	@Override
	public String getCommand() {
		return "currency";
	}
}
