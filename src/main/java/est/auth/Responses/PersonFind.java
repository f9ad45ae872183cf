/*
 * Holds a person's fields under their JSON keys, which Gson fills through the SerializedName and
 * Expose annotations, and lets an instance travel between Android components as a Parcelable.
 * writeToParcel writes the eleven fields in a fixed order. The private Parcel constructor, reached
 * through CREATOR, reads them back in that same order. The two lists must change together, or
 * every later field is read from the wrong slot. After creation only the e-mail, phone, country id
 * and phone code can be changed; the rest come from JSON or a parcel.
 */
package est.auth.Responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A person found by e-mail or phone (GET auth/users/find).
 */
public class PersonFind implements Parcelable {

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

    /**
     * Boxed so that a missing "profile_id" stays null instead of becoming 0; this is why it is
     * parcelled with writeValue rather than writeLong.
     */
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

    /**
     * Leaves every field at its default (0, false or null) until Gson or the setters fill it.
     */
    public PersonFind() {
    }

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

    /**
     * Country id and phone code have setters but no getter in this class; they leave an instance
     * only through writeToParcel.
     */
    public void setCountryId(long countryId) {
        this.countryId = countryId;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeLong(id);
        p.writeString(login);
        p.writeString(email);
        p.writeString(phone);
        p.writeString(phonePrefix);
        p.writeString(name);
        // writeValue tags the value with its type, so a null profile id survives; readValue on the
        // other side returns null for it, and the cast to Long accepts that.
        p.writeValue(profileId);
        p.writeString(avatarUrl);
        // The boolean is written as one byte, 1 or 0; reading treats any non-zero byte as true.
        p.writeByte((byte) (registered ? 1 : 0));
        p.writeLong(countryId);
        p.writeString(phoneCode);
    }

    /**
     * Android looks up this public static final field by the name CREATOR to rebuild instances
     * from a parcel.
     */
    public static final Parcelable.Creator<PersonFind> CREATOR = new Parcelable.Creator<PersonFind>() {
        @Override
        public PersonFind createFromParcel(Parcel p) {
            return new PersonFind(p);
        }

        @Override
        public PersonFind[] newArray(int size) {
            // Gives an array of nulls of the requested size for the platform to fill.
            return new PersonFind[size];
        }
    };

    private PersonFind(Parcel p) {
        id = p.readLong();
        login = p.readString();
        email = p.readString();
        phone = p.readString();
        phonePrefix = p.readString();
        name = p.readString();
        profileId = (Long) p.readValue(Long.class.getClassLoader());
        avatarUrl = p.readString();
        registered = p.readByte() != 0;
        countryId = p.readLong();
        phoneCode = p.readString();
    }
}
