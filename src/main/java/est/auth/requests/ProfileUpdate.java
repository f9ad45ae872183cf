/*
 * Gson request body with a primitive profile id, sent as 0 when it is not set, and a language
 * string.
 */
package est.auth.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of POST auth/persons/drivers/invite.
 */
public class ProfileUpdate {

    @SerializedName("profile_id")
    @Expose
    private long profileId;

    @SerializedName("language")
    @Expose
    private String language;

    public void setProfileId(long profileId) {
        this.profileId = profileId;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
