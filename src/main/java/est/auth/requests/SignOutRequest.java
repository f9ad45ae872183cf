/*
 * Gson request body with a refcode string and a user type held as a long.
 */
package est.auth.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of POST auth/refcodes/use: the code and the user type (0 passenger, 1 driver).
 */
public class SignOutRequest {

    @SerializedName("refcode")
    @Expose
    private String refcode;

    /**
     * Defaults to 0 when setUserType is never called, so leaving it unset still sends a value.
     */
    @SerializedName("user_type")
    @Expose
    private long userType;

    public void setRefcode(String refcode) {
        this.refcode = refcode;
    }

    public void setUserType(long userType) {
        this.userType = userType;
    }
}
