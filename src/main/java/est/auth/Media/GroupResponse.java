/*
 * Gson wrapper that reads the top-level "data" key of a response into a PageHolder.
 */
package est.auth.Media;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GroupResponse {
    @Expose
    @SerializedName("data")
    private PageHolder data;

    public PageHolder getData() {
        return data;
    }
}
