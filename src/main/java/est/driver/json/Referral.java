/*
 * Parcelable model of one referred person as deserialized by Gson: level, names, phone,
 * registration date, picture tag and person id. The getters expose everything except the middle
 * name, which is carried only through the Parcel. writeToParcel and the private constructor move
 * the eight fields in one fixed order, so a change to one must be mirrored in the other.
 */
package est.driver.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Referral implements Parcelable {
    /**
     * Level is kept as a long exactly as sent; nothing here limits its range.
     */
    @Expose
    @SerializedName("level")
    private long level;

    @Expose
    @SerializedName("last-name")
    private String lastName;

    @Expose
    @SerializedName("first-name")
    private String firstName;

    @Expose
    @SerializedName("middle-name")
    private String middleName;

    @Expose
    @SerializedName("phone")
    private String phone;

    @Expose
    @SerializedName("registration-date")
    private String registrationDate;

    /**
     * This key uses underscores, unlike the hyphenated keys of the other fields, so it must match
     * the server's spelling exactly.
     */
    @Expose
    @SerializedName("profile_picture_tag")
    private String profilePictureTag;

    @Expose
    @SerializedName("person-id")
    private long personId;

    public long getLevel() {
        return level;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getPhone() {
        return phone;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    public String getProfilePictureTag() {
        return profilePictureTag;
    }

    public long getPersonId() {
        return personId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Written order: level, last, first and middle name, phone, registration date, picture tag,
     * person id; the constructor reads the same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(level);
        dest.writeString(lastName);
        dest.writeString(firstName);
        dest.writeString(middleName);
        dest.writeString(phone);
        dest.writeString(registrationDate);
        dest.writeString(profilePictureTag);
        dest.writeLong(personId);
    }

    public static final Parcelable.Creator<Referral> CREATOR = new Parcelable.Creator<Referral>() {
        @Override
        public Referral createFromParcel(Parcel source) {
            return new Referral(source);
        }

        @Override
        public Referral[] newArray(int size) {
            return new Referral[size];
        }
    };

    private Referral(Parcel parcel) {
        this.level = parcel.readLong();
        this.lastName = parcel.readString();
        this.firstName = parcel.readString();
        this.middleName = parcel.readString();
        this.phone = parcel.readString();
        this.registrationDate = parcel.readString();
        this.profilePictureTag = parcel.readString();
        this.personId = parcel.readLong();
    }
}
