/*
 * Holds the city, organization, name and server addresses of an "obj-device-server" message.
 * parseResponse copies them from the JSON into public fields, and the getters return those cached
 * values, so they stay at their defaults until a parse has run. readServerAddresses instead reads
 * the live "server-addr" array on each call.
 */
package est.driver.json;

import org.json.JSONArray;

import est.connection.messages.AbstractMessage;
import est.connection.messages.ApiRequest;

public class DeviceServerRequest extends AbstractMessage {
	public long cityId;
	public long orgId;
	public String cityName;
	public String name;
	public String[] serverAddresses;
	
	@Override
	public ApiRequest newInstance() {
		return new DeviceServerRequest();
	}
	
	public DeviceServerRequest() {
	}
	
	public DeviceServerRequest(String commandString) {
		parse(commandString);
	}
	
	public long getCityId() {
		return cityId;
	}
	public String getCityName() {
		return cityName;
	}
	public long getOrgId() {
		return orgId;
	}
	public String getName() {
	    return name;
    }
	public String[] getServerAddresses() {
		return serverAddresses;
	}
	
	/**
	 * Returns null when "server-addr" is absent or any element can't be read as a string.
	 */
	public String[] readServerAddresses() {
		try {
			JSONArray ja = json.getJSONArray("server-addr");
			String[] addresses = new String[ja.length()];
			for (int i = 0; i < addresses.length; i++) {
				addresses[i] = ja.getString(i);
			}
			return addresses;
		}
		catch (Exception e) {
			return null;
		}
	}
	
	@Override
	public void parseResponse() {
		cityId = optLong("city-id", 0L);
		orgId = optLong("org-id", 0L);
		cityName = getString("city-name");
		name = getString("n");
		serverAddresses = readServerAddresses();
	}
	
	@Override
	public String getCommand() {
		return "obj-device-server";
	}
}
