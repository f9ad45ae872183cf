/*
 * Gson mapping for a body with a result object and a CAR_BRANDS array; it does not extend
 * BaseResponse, so its outcome code comes from ResultState.
 */
package est.auth.Inner.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import est.auth.Responses.CarBrand;

import java.util.ArrayList;

public class CarBrandsResponse {
    @SerializedName("result")
    @Expose
    private ResultState result;
    @SerializedName("CAR_BRANDS")
    @Expose
    private ArrayList<CarBrand> carBrands = null;

    public ResultState getResult() {
        return result;
    }

    public ArrayList<CarBrand> getCarBrands() {
        return carBrands;
    }
}
