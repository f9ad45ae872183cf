/*
 * Reads the "obj-zero-params" message: two SMS strings and a "noprofile" flag.
 */
package est.driver.json;

import est.connection.messages.ApiRequest;

/**
 * Сообщение "obj-zero-params"
 */
public class ObjZeroParams extends ApiRequest {

	@Override
	public ApiRequest newInstance() {
		return new ObjZeroParams();
	}

	@Override
	public String getCommand() {
		return "obj-zero-params";
	}

	public String getSms() {
		return getString("sms");
	}

	public String getSmsKey() {
		return getString("sms-key");
	}

	/**
	 * The flag is 0 when "noprofile" is absent.
	 */
	public int getNoProfile() {
		return optInt("noprofile", 0);
	}
}
