/*
 * Gson wrapper that reads the top-level "data" key of a response into a PreviewsHolder.
 */
package est.auth.Media;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PublicationResponse {
    @Expose
    @SerializedName("data")
    private PreviewsHolder data;

    public PreviewsHolder getData() {
        return data;
    }
}
