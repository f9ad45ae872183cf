/*
 * Reads a "GP" location message as nullable latitude and longitude; newInstance returns null.
 */
package est.driver.json;

import est.connection.messages.ApiRequest;

/**
 * Сообщение GP
 */
public class GpLocation extends ApiRequest {

	@Override
	public ApiRequest newInstance() {
		return null;
	}

	@Override
	public String getCommand() {
		return "GP";
	}


	public Double getLatitude() {
		return getDoubleValue("la");
	}

	public Double getLongitude() {
		return getDoubleValue("lo");
	}

}
