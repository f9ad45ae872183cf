/*
 * Builds the outgoing "login" request from the device-server data and the driver, filling every
 * field in the constructor.
 */
package est.driver.json;

import android.os.Build;

import est.connection.messages.ApiRequest;
import est.driver.ESTApp;
import est.driver.user.Driver;

public class LoginRequest extends ApiRequest {

	public LoginRequest(DeviceServerRequest serverInfo, Driver user) {
		put("org-id", Long.valueOf(serverInfo.getOrgId()));
        put("imei", user.getImei());
        put("dev-id", user.getDeviceId2());
        put("device-model", Build.BRAND + " " + Build.MODEL);
        // The "pin" field takes its value from credentials.region.
        put("pin", user.credentials.region);
        put("reconnect", Integer.valueOf(0));
        put("ver", ESTApp.instance.getAppVersionName());
        // The border version is looked up by the city id from the device-server data, not the city
        // held by the auth client.
        put("borders-version", user.connection.getBorderVersion(Long.valueOf(serverInfo.getCityId())));
        put("driver-id", Long.valueOf(user.getDriverId()));
        put("language-ISO_639-1-code", user.getLanguage());
	}
	
	@Override
	public String getCommand() {
		return "login";
	}

	@Override
	public ApiRequest newInstance() {
		return null;
	}

}
