/*
 * Gson model of an author's icon: only the file name, which is used to build the avatar address.
 */
package est.auth.Media;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Icon {
    @Expose
    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
