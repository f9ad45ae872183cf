package est.driver.json;

import est.connection.messages.AbstractMessage;
import est.connection.messages.ApiRequest;

/**
 * Сообщение для избранных адресов
 */
public class PdaAddress extends AbstractMessage {

	@Override
	public ApiRequest newInstance() {
		return new PdaAddress();
	}

	@Override
	public String getCommand() {
		return "PdaAddress";
	}

	/**
	 * Вернуть короткий заголовок адреса
	 */
	public String getTitle() {
		// Short title; the full text comes from "tx".
		return getString("t");
	}

	/**
	 * Вернуть полный текст избранного адреса
	 */
	public String getText() {
		return getString("tx");
	}

	/**
	 * Вернуть широту
	 */
	public Double getLatitude() {
		// Boxed coordinates; null when the key is missing.
		return getDoubleValue("la");
	}

	/**
	 * Вернуть долготу
	 */
	public Double getLongitude() {
		return getDoubleValue("lo");
	}

}
