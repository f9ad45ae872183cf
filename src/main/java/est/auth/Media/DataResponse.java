/*
 * Gson wrapper that reads the top-level "data" key of a response into a PostsHolder.
 */
package est.auth.Media;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataResponse {
    @Expose
    @SerializedName("data")
    private PostsHolder data;

    public PostsHolder getData() {
        return data;
    }
}
