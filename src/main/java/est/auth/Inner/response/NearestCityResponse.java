/*
 * Gson mapping for a body with a single nearest-city object read as a City; it has no status
 * field.
 */
package est.auth.Inner.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import est.auth.Responses.City;

public class NearestCityResponse {
    @SerializedName("nearest-city")
    @Expose
    private City nearestCity = null;

    public City getNearestCity() {
        return nearestCity;
    }
}
