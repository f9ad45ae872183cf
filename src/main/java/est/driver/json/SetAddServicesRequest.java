/*
 * Sends the chosen add-on services as acronym entries whose nmbr is 1 for any positive quantity
 * and 0 otherwise, so a quantity of 3 is sent as 1.
 */
package est.driver.json;

import est.driver.model.ServiceOption;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetAddServicesRequest extends BlankRequest {

    public SetAddServicesRequest(ArrayList<ServiceOption> services) {
        // Any failure, such as a null list, is swallowed, and the request is then sent without
        // "add-services".
        try {
            JSONArray servicesSet = new JSONArray();
            for (ServiceOption option : services) {
                JSONObject item = new JSONObject();
                item.put("acronym", option.code);
                item.put("nmbr", option.quantity > 0 ? 1 : 0);
                servicesSet.put(item);
            }
            put("add-services", servicesSet);
        } catch (Exception e) {

        }
    }

    @Override
    public String getEmptyCommand() {
        return "set-add-services";
    }

}
