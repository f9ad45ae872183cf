/*
 * Handles the "add-service-properties" message by passing each object of that array to
 * AcronymDictionary.register while the response is parsed.
 */
package est.driver.json;

import android.util.Log;

import org.json.JSONArray;

import est.connection.messages.AbstractMessage;
import est.connection.messages.ApiRequest;
import est.driver.utils.AcronymDictionary;

public class AddServicePropertiesRequest extends AbstractMessage {

	@Override
	public ApiRequest newInstance() {
		return new AddServicePropertiesRequest();
	}

	@Override
	protected synchronized void parseResponse() {
		try {
			JSONArray ja = getArray("add-service-properties");
			for (int i=0; i < ja.length(); i++) {
				AcronymDictionary.register(ja.getJSONObject(i));
			}
		}
		catch (Exception e) {
			Log.e("test", "", e);
		}
	}
	
	@Override
	public String getCommand() {
		return "add-service-properties";
	}
	
}
