/*
 * Gson model of a publication owner's first and last name, read from snake_case keys.
 */
package est.auth.Media;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Person {
    @Expose
    @SerializedName("first_name")
    private String firstName;

    @Expose
    @SerializedName("last_name")
    private String lastName;

    /**
     * Joins the two parts with one space; a missing part prints as "null", because Java string
     * concatenation renders null that way.
     */
    public String getFullName() {
        return firstName + " " + lastName;
    }
}
