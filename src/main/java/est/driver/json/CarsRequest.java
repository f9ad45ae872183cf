/*
 * Turns the "freecars" array of a "cars" message into CarInfo2 objects, each filled by its own
 * load call.
 */
package est.driver.json;

import org.json.JSONArray;

import est.connection.messages.ApiRequest;

public class CarsRequest extends ApiRequest {
	
	public CarsRequest() {
	}
	
	@Override
	public ApiRequest newInstance() {
		return new CarsRequest();
	}
	
	/**
	 * Builds new objects on every call, and returns null rather than a partial array when
	 * "freecars" is missing or any element fails to load.
	 */
	public CarInfo2[] getFreeCars() {
		try {
			JSONArray ja = json.getJSONArray("freecars");
			int count = ja.length();
			CarInfo2[] cars = new CarInfo2[count];
			for (int i = 0; i < count; i++) {
				cars[i] = new CarInfo2();
				cars[i].load(ja.getJSONObject(i));
			}
			return cars;
		}
		catch (Exception e) {
			return null;
		}
	}
	
	@Override
	public String getCommand() {
		return "cars";
	}
}
