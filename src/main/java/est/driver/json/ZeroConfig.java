/*
 * Reads the "zero-config" message, which exposes an invite link and a referral code as strings.
 */
package est.driver.json;

import est.connection.messages.AbstractMessage;
import est.connection.messages.ApiRequest;

/**
 * Сообщение "zero-config"
 */
public class ZeroConfig extends AbstractMessage {

	@Override
	public ApiRequest newInstance() {
		return new ZeroConfig();
	}

	@Override
	public String getCommand() {
		return "zero-config";
	}

	public String getInviteUrl() {
		return getString("invite-url");
	}
	
	public String getRefcode() {
		return getString("refcode");
	}
}
