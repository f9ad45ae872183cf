package est.driver.json;

import est.connection.messages.ApiRequest;

public class GetProfileRequest extends ApiRequest {
	
	/**
	 * Команда для получения профиля
	 * @param mainId значение поля main-id
	 * @param deviceId идентификатор устройства
	 * @param locale значение поля version
	 * @param smsKey добавляется в запрос, только если не null
	 */
	public GetProfileRequest(String mainId, String deviceId, String locale, String smsKey) {
		// The constructor puts dev-type 3 on every request; locale goes under "version".
		put("dev-type", Integer.valueOf(3));
		put("main-id", mainId);
		put("local-id", deviceId);
		put("version", locale);
		if (smsKey != null) {
			put("sms-key", smsKey);
		}
	}

	@Override
	public String getCommand() {
		return "cmd-get-profile";
	}

	/**
	 * Returns null, so no instance is made from an incoming command.
	 */
	@Override
	public ApiRequest newInstance() {
		return null;
	}
}
