/*
 * Read-only view of an ApiRequest's JSON for the "Car" command, exposing id, name, color and
 * regnum through the base class's typed getters.
 */
package est.driver.json;

import est.connection.messages.ApiRequest;

public class CarInfo2 extends ApiRequest {

    public long getId() {
        return getLong("id");
    }

    public String getName() {
        return getString("name");
    }

    public String getColor() {
        return getString("color");
    }

    public String getRegnum() {
        return getString("regnum");
    }

    @Override
    public ApiRequest newInstance() {
        return null;
    }

    @Override
    public String getCommand() {
        return "Car";
    }
}
