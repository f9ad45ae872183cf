/*
 * An additional-service entry, an acronym plus a number, filled from JSON by Gson through the
 * serialized names and passed between Android components as a Parcelable.
 */
package est.auth.Inner.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddService implements Parcelable {
    @SerializedName("acronym")
    @Expose
    private String acronym;

    @SerializedName("number")
    @Expose
    private int number;

    public AddService() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AddService that = (AddService) o;

        // Equality and the hash use only the acronym, so two entries with the same acronym and
        // different numbers are equal. A null acronym equals only another null acronym.
        return acronym != null ? acronym.equals(that.acronym) : that.acronym == null;
    }

    @Override
    public int hashCode() {
        return acronym != null ? acronym.hashCode() : 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the acronym, then the number; the private parcel constructor must read them back
        // in that same order.
        dest.writeString(this.acronym);
        dest.writeInt(this.number);
    }

    public static final Creator<AddService> CREATOR = new Creator<AddService>() {
        @Override
        public AddService createFromParcel(Parcel source) {
            return createItem(source);
        }

        @Override
        public AddService[] newArray(int size) {
            return createArray(size);
        }

        public AddService createItem(Parcel parcel) {return new AddService(parcel);}

        public AddService[] createArray(int size) {return new AddService[size];}
    };

    private AddService(Parcel parcel) {
        this.acronym = parcel.readString();
        this.number = parcel.readInt();
    }
}
