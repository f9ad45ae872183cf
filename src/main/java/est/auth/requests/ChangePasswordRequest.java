/*
 * Gson request body carrying an identity (login, e-mail or phone), a password, a user id and a
 * refcode. Everything can be set, but only the refcode can be read back.
 */
package est.auth.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of POST auth/users/login: one of login, e-mail or phone with the password. The refcode is taken off before sending.
 */
public class ChangePasswordRequest {

    @SerializedName("login")
    @Expose
    private String login;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("phone")
    @Expose
    private String phone;

    @SerializedName("password")
    @Expose
    private String password;

    /**
     * Boxed, so it stays null when not set; with Gson's default settings a null field is left out
     * of the JSON, and the same holds for the unset string fields.
     */
    @SerializedName("user_id")
    @Expose
    private Long userId;

    @SerializedName("refcode")
    @Expose
    private String refcode;

    public void setLogin(String login) {
        this.login = login;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * The only getter, so other code can read the refcode before the body goes out.
     */
    public String getRefcode() {
        return refcode;
    }

    public void setRefcode(String refcode) {
        this.refcode = refcode;
    }
}
