package est.auth.Responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A person found by e-mail or phone (GET auth/users/find).
 */
public class PersonFind {

    @SerializedName("person_id")
    @Expose
    private long id;

    @SerializedName("login")
    @Expose
    private String login;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("phone")
    @Expose
    private String phone;

    @SerializedName("phone_prefix")
    @Expose
    private String phonePrefix;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("profile_id")
    @Expose
    private Long profileId;

    @SerializedName("avatar_url")
    @Expose
    private String avatarUrl;

    @SerializedName("is_registered")
    @Expose
    private boolean registered;

    @SerializedName("country_id")
    @Expose
    private long countryId;

    @SerializedName("phone_code")
    @Expose
    private String phoneCode;

    public long getId() {
        return id;
    }

    public String getLogin() {
        return login;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhonePrefix() {
        return phonePrefix;
    }

    public String getName() {
        return name;
    }

    public Long getProfileId() {
        return profileId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setCountryId(long countryId) {
        this.countryId = countryId;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }
}
