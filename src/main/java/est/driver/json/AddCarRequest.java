/*
 * Reads an "add-car" message, exposing only its "car-id" field as a boxed Long; newInstance yields
 * a fresh empty instance.
 */
package est.driver.json;

import est.connection.messages.ApiRequest;

public class AddCarRequest extends ApiRequest {
	
	@Override
	public ApiRequest newInstance() {
		return new AddCarRequest();
	}
	
	public Long getCarId() {
		return getLong("car-id");
	}
	
	
	@Override
	public String getCommand() {
		return "add-car";
	}

}
