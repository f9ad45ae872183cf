/*
 * Holds a driver invitation from JSON, with its own id, an organization id and a referrer person
 * id, all primitive longs, and passes them through Parcels in that order. Unlike City and Country,
 * equality compares all three ids, so two invites with the same invite id but different
 * organizations are distinct to sets and maps.
 */
package est.auth.Responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DriverInvite implements Parcelable {
    @SerializedName("driver_invite_id")
    @Expose
    private long driverInviteId;

    @SerializedName("organization_id")
    @Expose
    private long organizationId;

    @SerializedName("referrer_person_id")
    @Expose
    private long referrerPersonId;

    public DriverInvite() {
    }

    public long getDriverInviteId() {
        return driverInviteId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DriverInvite that = (DriverInvite) o;

        if (driverInviteId != that.driverInviteId) return false;
        if (organizationId != that.organizationId) return false;
        return referrerPersonId == that.referrerPersonId;
    }

    @Override
    public int hashCode() {
        // Each id is folded to 32 bits and combined in a 31-multiplier chain; ids 1, 2, 3 give
        // (31*1+2)*31+3 = 1026.
        int result = (int) (driverInviteId ^ (driverInviteId >>> 32));
        result = 31 * result + (int) (organizationId ^ (organizationId >>> 32));
        result = 31 * result + (int) (referrerPersonId ^ (referrerPersonId >>> 32));
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor's reads; primitives cannot be null, so no
        // presence markers are needed.
        dest.writeLong(driverInviteId);
        dest.writeLong(organizationId);
        dest.writeLong(referrerPersonId);
    }

    private DriverInvite(Parcel source) {
        driverInviteId = source.readLong();
        organizationId = source.readLong();
        referrerPersonId = source.readLong();
    }

    public static final Parcelable.Creator<DriverInvite> CREATOR = new Parcelable.Creator() {
        public DriverInvite createFromParcel(Parcel source) {
            return new DriverInvite(source);
        }

        public DriverInvite[] newArray(int size) {
            return new DriverInvite[size];
        }
    };
}
