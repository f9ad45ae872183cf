/*
 * Gson model holding the list of ids under the "popular_no_orig_author" key. The list stays null
 * when the key is absent.
 */
package est.auth.Media;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PopularAuthors {
    @Expose
    @SerializedName("popular_no_orig_author")
    private ArrayList<Long> popularNoOrigAuthor;

    public ArrayList<Long> getPopularNoOrigAuthor() {
        return popularNoOrigAuthor;
    }
}
