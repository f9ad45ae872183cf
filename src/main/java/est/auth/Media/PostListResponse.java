/*
 * Gson wrapper that reads the top-level "data" key of a response into a PostHolder.
 */
package est.auth.Media;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PostListResponse {
    @Expose
    @SerializedName("data")
    private PostHolder data;

    public PostHolder getData() {
        return data;
    }
}
