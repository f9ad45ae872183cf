/*
 * Gson mapping that reads the est-cities array into an ArrayList of City; it carries no status or
 * result field.
 */
package est.auth.Inner.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import est.auth.Responses.City;

import java.util.ArrayList;

public class CitiesResponse {
    @SerializedName("est-cities")
    @Expose
    private ArrayList<City> cities;

    public ArrayList<City> getCities() {
        return cities;
    }
}
