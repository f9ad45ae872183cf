/*
 * Reads the "obj-update" message: a nullable "man" integer and a "url" string, both read straight
 * from the JSON.
 */
package est.driver.json;

import est.connection.messages.ApiRequest;

/**
 * Сообщение "obj-update"
 */
public class ObjUpdate extends ApiRequest {

	@Override
	public ApiRequest newInstance() {
		return new ObjUpdate();
	}

	@Override
	public String getCommand() {
		return "obj-update";
	}

	public Integer getMan() {
		return getIntValue("man");
	}

	public String getUrl() {
		return getString("url");
	}

}
