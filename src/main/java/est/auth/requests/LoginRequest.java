/*
 * Gson request body with an e-mail, a phone and a password. Under Gson's default settings any of
 * them left null is omitted, so a caller sets only the identity it has.
 */
package est.auth.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of POST auth/users/registration: the e-mail or phone of the new person with the password.
 */
public class LoginRequest {

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("phone")
    @Expose
    private String phone;

    @SerializedName("password")
    @Expose
    private String password;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
