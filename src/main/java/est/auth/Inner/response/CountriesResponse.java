/*
 * Gson mapping that reads the est-countries array into an ArrayList of Country; it carries no
 * status or result field.
 */
package est.auth.Inner.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import est.auth.Responses.Country;

import java.util.ArrayList;

public class CountriesResponse {
    @SerializedName("est-countries")
    @Expose
    private ArrayList<Country> countries;

    public ArrayList<Country> getCountries() {
        return countries;
    }
}
