/*
 * Collects the entries of the "add-services" array into ServiceOption objects as the response is
 * parsed, and hands out copies of that list.
 */
package est.driver.json;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import est.connection.messages.AbstractMessage;
import est.connection.messages.ApiRequest;
import est.driver.model.ServiceOption;

public class AddServicesRequest extends AbstractMessage {
	
	/**
	 * Filled only by parseResponse and never cleared, so each further parse appends its entries
	 * after the earlier ones.
	 */
	private ArrayList<ServiceOption> services;
	
	public AddServicesRequest() {
		services = new ArrayList<ServiceOption>();
	}
	
	@Override
	public ApiRequest newInstance() {
		return new AddServicesRequest();
	}

	@Override
	protected synchronized void parseResponse() {
		try {
			JSONArray ja = getArray("add-services");
			JSONObject jo;
			ServiceOption so;
			// Each entry needs "acronym" and "nmbr"; the first entry lacking either ends the loop,
			// and the entries added before it are kept.
			for (int i=0; i < ja.length(); i++) {
				jo = ja.getJSONObject(i);
				so = new ServiceOption();
				so.code = jo.getString("acronym");
				so.quantity = jo.getInt("nmbr");
				services.add(so);
			}
		}
		catch (Exception e) {
			Log.e("test", "", e);
		}
	}

	public ArrayList<ServiceOption> getServices () {
		Log.e("test", "addServices " + services.size());
		if (services == null) {
			return null;
		}

		// The copy is shallow: callers get a new list, but its ServiceOption objects are the ones
		// this request holds.
		ArrayList<ServiceOption> servicesCopy = new ArrayList<ServiceOption>();
		servicesCopy.addAll(services);
		return servicesCopy;
	}
	
	@Override
	public String getCommand() {
		return "add-services";
	}
	
}
