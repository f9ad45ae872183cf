/*
 * Gson model of a cover image path; PostListAdapter prefixes the portal address to the "src"
 * value.
 */
package est.auth.Media;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CoverImage {
    @Expose
    @SerializedName("src")
    private String src;

    public String getSrc() {
        return src;
    }
}
