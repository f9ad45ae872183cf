/*
 * Turns the "coords" array of a "route" message into GpLocation objects, each filled by its own
 * load call.
 */
package est.driver.json;

import org.json.JSONArray;

import est.connection.messages.ApiRequest;

public class RouteRequest extends ApiRequest {
	@Override
	public ApiRequest newInstance() {
		return new RouteRequest();
	}
	
	/**
	 * Returns null if "coords" is missing or any element fails to load; fresh objects are built on
	 * each call.
	 */
	public GpLocation[] getCoords()
	{
		try {
			JSONArray ja = json.getJSONArray("coords");
            int count = ja.length();
            GpLocation[] coords = new GpLocation[count];
            for(int i = 0; i < count; i++) {
            	coords[i] = new GpLocation();
            	coords[i].load(ja.getJSONObject(i));
            }
            return coords;
        }
		catch (Exception e) {
		   return null;
		}
	}
	
	@Override
	public String getCommand() {
		return "route";
	}
}
