/*
 * Wraps a JSONObject given by package code and reads the numbers "mc" and "p", each defaulting to
 * 0.00, under the "dt" command name.
 */
package est.driver.json;

import org.json.JSONObject;

import est.connection.messages.AbstractMessage;
import est.connection.messages.ApiRequest;

public class Metrics extends AbstractMessage {

    @Override
    protected void init() {
    }
    @Override
    public ApiRequest newInstance() {
        return new DriverCostConfig(null);
    }

    /**
     * Package-private: only code in this package builds a Metrics from an existing JSON object.
     */
    Metrics(JSONObject obj) {
        setJson(obj);
    }

    public double getMc() {
        return optDouble("mc", 0.00);
    }

    public double getP() {
        return optDouble("p", 0.00);
    }


    @Override
    public String getCommand() {
        return "dt";
    }

}
