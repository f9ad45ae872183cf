/*
 * Builds the outgoing "init" request from the organization, the driver and a device id, filling
 * every field in the constructor.
 */
package est.driver.json;

import android.os.Build;

import est.auth.Responses.Organization;
import est.connection.messages.ApiRequest;
import est.driver.ESTApp;
import est.driver.user.Driver;

public class InitRequest extends ApiRequest {
	
	public InitRequest(Organization ar, Driver user, String deviceId) {
		// The access token comes from the app-wide auth client, so ESTApp.instance and its auth
		// client must exist before construction.
		put("access-token", ESTApp.instance.authClient.getAccessToken());
		put("org-id", Long.valueOf(ar.getId()));
		put("driver-id", ar.getDriverId());
		
        put("imei", user.getImei());
        put("dev-id", deviceId);
        put("device-model", Build.BRAND + " " + Build.MODEL);
        put("reconnect", Integer.valueOf(0));
        put("ver", ESTApp.instance.getAppVersionName());
        // Null when the auth client has no city; otherwise the border version that the user's
        // connection keeps for that city id.
        put("borders-version", ESTApp.instance == null || ESTApp.instance.authClient.getCity() == null ? null : user.connection.getBorderVersion(Long.valueOf(ESTApp.instance.authClient.getCity().getCityId())));
        put("language-ISO_639-1-code", user.getLanguage());
	}
	
	@Override
	public String getCommand() {
		return "init";
	}

	@Override
	public ApiRequest newInstance() {
		return null;
	}

}
