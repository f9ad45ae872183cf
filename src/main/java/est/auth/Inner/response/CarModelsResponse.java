/*
 * Gson mapping for a body with a result object and a CAR_MODELS array; it does not extend
 * BaseResponse, so its outcome code comes from ResultState.
 */
package est.auth.Inner.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import est.auth.Responses.CarModel;

import java.util.ArrayList;

public class CarModelsResponse {
    @SerializedName("result")
    @Expose
    private ResultState result;
    @SerializedName("CAR_MODELS")
    @Expose
    private ArrayList<CarModel> carModels = null;

    public ResultState getResult() {
        return result;
    }

    public ArrayList<CarModel> getCarModels() {
        return carModels;
    }
}
