/*
 * Reads an "SC" location from "loc-latitude" and "loc-longitude" as nullable doubles;
 * SettlementBorder wraps its border points in this type.
 */
package est.driver.json;

import est.connection.messages.ApiRequest;

/**
 * Сообщение ScLocation
 */
public class ScLocation extends ApiRequest {

	@Override
	public ApiRequest newInstance() {
		return null;
	}

	@Override
	public String getCommand() {
		return "SC";
	}

	public Double getLatitude() {
		return getDoubleValue("loc-latitude");
	}

	public Double getLongitude() {
		return getDoubleValue("loc-longitude");
	}

}
