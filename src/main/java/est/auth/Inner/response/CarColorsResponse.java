/*
 * Gson mapping for a body with a result object and a CAR_COLORS array; it does not extend
 * BaseResponse, so its outcome code comes from ResultState.
 */
package est.auth.Inner.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import est.auth.Responses.CarColor;

import java.util.ArrayList;

public class CarColorsResponse {
    @SerializedName("result")
    @Expose
    private ResultState result;
    @SerializedName("CAR_COLORS")
    @Expose
    private ArrayList<CarColor> carColors = null;

    public ResultState getResult() {
        return result;
    }

    public ArrayList<CarColor> getCarColors() {
        return carColors;
    }
}
