/*
 * Gson mapping for the nested result object that reads its result-state integer; a missing key
 * reads as 0.
 */
package est.auth.Inner.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResultState {
    @SerializedName("result-state")
    @Expose
    private int resultState;

    public int getResultState() {
        return resultState;
    }
}
