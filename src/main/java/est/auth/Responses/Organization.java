/*
 * Holds one organization entry: Gson fills it from snake_case keys, and a Parcel moves it between
 * Android components. The getters give read-only access. writeToParcel and the private constructor
 * encode the same nine fields in the same order, with nested Address items carried through
 * Address.CREATOR.
 */
package est.auth.Responses;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A taxi organization the driver works for (GET auth/persons/drivers/organizations): the dispatch addresses the app connects to, its token once the driver is signed in there, and whether the driver is active, still invited (pending) or must register first.
 */
public class Organization implements Parcelable {

    /**
     * A primitive long, so a missing organization_id becomes 0. profile_id and driver_id are boxed
     * and stay null when absent.
     */
    @SerializedName("organization_id")
    @Expose
    private long id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("profile_id")
    @Expose
    private Long profileId;

    @SerializedName("driver_id")
    @Expose
    private Long driverId;

    /**
     * Null when the key is missing; writeTypedList and createTypedArrayList keep that null across
     * a parcel.
     */
    @SerializedName("addresses")
    @Expose
    private List<Address> addresses;

    @SerializedName("token")
    @Expose
    private String token;

    @SerializedName("is_active")
    @Expose
    private boolean active;

    @SerializedName("is_pending")
    @Expose
    private boolean pending;

    @SerializedName("registration_required")
    @Expose
    private boolean registrationRequired;

    public Organization() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getProfileId() {
        return profileId;
    }

    public Long getDriverId() {
        return driverId;
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    public String getToken() {
        return token;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isRegistrationRequired() {
        return registrationRequired;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeLong(id);
        p.writeString(name);
        // writeValue keeps null for the two boxed ids, which writeLong cannot do.
        p.writeValue(profileId);
        p.writeValue(driverId);
        p.writeTypedList(addresses);
        p.writeString(token);
        // Each boolean is stored as one byte, 1 for true and 0 for false; the constructor treats
        // any non-zero byte as true.
        p.writeByte((byte) (active ? 1 : 0));
        p.writeByte((byte) (pending ? 1 : 0));
        p.writeByte((byte) (registrationRequired ? 1 : 0));
    }

    public static final Parcelable.Creator<Organization> CREATOR = new Parcelable.Creator<Organization>() {
        @Override
        public Organization createFromParcel(Parcel p) {
            return new Organization(p);
        }

        @Override
        public Organization[] newArray(int size) {
            return new Organization[size];
        }
    };

    private Organization(Parcel p) {
        id = p.readLong();
        name = p.readString();
        profileId = (Long) p.readValue(Long.class.getClassLoader());
        driverId = (Long) p.readValue(Long.class.getClassLoader());
        // Uses Address.CREATOR to rebuild each element, so Address must read its fields in the
        // order it wrote them, or every address in the list comes back wrong.
        addresses = p.createTypedArrayList(Address.CREATOR);
        token = p.readString();
        active = p.readByte() != 0;
        pending = p.readByte() != 0;
        registrationRequired = p.readByte() != 0;
    }
}
