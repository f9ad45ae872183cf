/*
 * Gson mapping for a body with a result object and a taxis array of Taxi; it reports its outcome
 * through ResultState, not a status field.
 */
package est.auth.Inner.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import est.auth.Responses.Taxi;

import java.util.ArrayList;

public class TaxisResponse {
    @SerializedName("result")
    @Expose
    private ResultState result;
    @SerializedName("taxis")
    @Expose
    private ArrayList<Taxi> taxis = null;

    public ResultState getResult() {
        return result;
    }

    public ArrayList<Taxi> getTaxis() {
        return taxis;
    }
}
