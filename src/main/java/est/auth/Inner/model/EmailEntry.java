/*
 * Read-only email entry filled by Gson from JSON, with default and verified flags; absent boolean
 * keys leave them false.
 */
package est.auth.Inner.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EmailEntry {

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("is_default")
    @Expose
    private boolean isDefault;

    @SerializedName("is_verified")
    @Expose
    private boolean isVerified;

    public String getEmail() {return email;}

    public boolean isDefault() {return isDefault;}

    public boolean isVerified() {return isVerified;}
}
