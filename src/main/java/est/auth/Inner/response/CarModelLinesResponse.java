/*
 * Gson mapping for a body with a result object and a CAR_MODEL_LINES array; it does not extend
 * BaseResponse, so its outcome code comes from ResultState.
 */
package est.auth.Inner.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import est.auth.Responses.CarModelLine;

import java.util.ArrayList;

public class CarModelLinesResponse {
    @SerializedName("result")
    @Expose
    private ResultState result;
    @SerializedName("CAR_MODEL_LINES")
    @Expose
    private ArrayList<CarModelLine> carModelLines = null;

    public ResultState getResult() {
        return result;
    }

    public ArrayList<CarModelLine> getCarModelLines() {
        return carModelLines;
    }
}
