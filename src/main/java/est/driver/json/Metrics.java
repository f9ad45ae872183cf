package est.driver.json;

import org.json.JSONObject;

import est.api.connection.AbstractMessage;
import est.api.connection.ApiRequest;

/**
 * A message of type "dt" whose data is the JSON object passed in.
 */
public class Metrics extends AbstractMessage {

    @Override
    protected void init() {
    }
    @Override
    public ApiRequest createInstance() {
        // Returns a DriverCostConfig built with null, not a Metrics.
        return new DriverCostConfig(null);
    }

    Metrics(JSONObject obj) {
        setData(obj);
    }

    public double getMc() {
        // Defaults to 0.0 when "mc" is missing.
        return getDouble("mc", 0.00);
    }

    public double getP() {
        // Defaults to 0.0 when "p" is missing.
        return getDouble("p", 0.00);
    }


    @Override
    public String getType() {
        return "dt";
    }

}
