/*
 * Gson request body with a login, a code, a password and a person id, all write-only through
 * setters.
 */
package est.auth.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of POST auth/users/password/recovery/sms: the login, the SMS code and the new password.
 */
public class RegistrationRequest {

    @SerializedName("login")
    @Expose
    private String login;

    @SerializedName("code")
    @Expose
    private String code;

    @SerializedName("password")
    @Expose
    private String password;

    /**
     * A primitive long, so it is always written, as 0 when setPersonId never ran.
     */
    @SerializedName("person_id")
    @Expose
    private long personId;

    public void setLogin(String login) {
        this.login = login;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }
}
