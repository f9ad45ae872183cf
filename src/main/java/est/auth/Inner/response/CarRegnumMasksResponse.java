/*
 * Gson mapping for a body with a result object and a CAR_REGNUM_MASKS array; it does not extend
 * BaseResponse, so its outcome code comes from ResultState.
 */
package est.auth.Inner.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import est.auth.Responses.CarRegnumMask;

import java.util.ArrayList;

public class CarRegnumMasksResponse {
    @SerializedName("result")
    @Expose
    private ResultState result;
    @SerializedName("CAR_REGNUM_MASKS")
    @Expose
    private ArrayList<CarRegnumMask> carRegnumMasks = null;

    public ResultState getResult() {
        return result;
    }

    public ArrayList<CarRegnumMask> getCarRegnumMasks() {
        return carRegnumMasks;
    }
}
