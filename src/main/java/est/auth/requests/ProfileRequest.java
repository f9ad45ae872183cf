/*
 * Gson request body with one boxed profile id; left null, Gson's default settings omit it and the
 * body is {}.
 */
package est.auth.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of POST auth/users/logout and logout/all.
 */
public class ProfileRequest {

    @SerializedName("profile_id")
    @Expose
    private Long profileId;

    public void setProfileId(Long profileId) {
        this.profileId = profileId;
    }
}
