/*
 * Reads person_id from JSON; a missing key leaves the primitive at 0.
 */
package est.auth.Inner.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PersonIdHolder {

    @SerializedName("person_id")
    @Expose
    private long personId;

    public long getPersonId() {return personId;}
}
