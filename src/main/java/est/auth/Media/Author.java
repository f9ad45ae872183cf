/*
 * Gson model of a post author: a numeric user id, a display name and an Icon. The adapter's header
 * builds the avatar address from the id and the icon name.
 */
package est.auth.Media;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Author {
    @Expose
    @SerializedName("user_id")
    private long userId;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("icon")
    private Icon icon;

    public long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public Icon getIcon() {
        return icon;
    }
}
