/*
 * Holds one car colour from JSON, an id plus several name variants keyed by the Gson annotations,
 * and passes it through Parcels. The write and read sequences list the five fields in the same
 * order, with the id as a primitive long between the short name and the colour name.
 */
package est.auth.Responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CarColor implements Parcelable {
    @SerializedName("car_color_name_short")
    @Expose
    private String shortName;

    @SerializedName("id_car_color")
    @Expose
    private Long colorId;

    @SerializedName("car_color_name")
    @Expose
    private String colorName;

    @SerializedName("car_color_name_short_f")
    @Expose
    private String shortNameFemale;

    @SerializedName("car_color_name_full")
    @Expose
    private String fullName;

    public CarColor() {
    }

    public String getShortName() {
        return shortName;
    }

    public Long getColorId() {
        return colorId;
    }

    public String getColorName() {
        return colorName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shortName);
        // colorId is unboxed here, so it must be non-null when parceling, and its second slot must
        // stay matched with the read in the Parcel constructor.
        dest.writeLong(colorId);
        dest.writeString(colorName);
        dest.writeString(shortNameFemale);
        dest.writeString(fullName);
    }

    private CarColor(Parcel source) {
        shortName = source.readString();
        colorId = source.readLong();
        colorName = source.readString();
        shortNameFemale = source.readString();
        fullName = source.readString();
    }

    /**
     * Rebuilds colours from a Parcel by the private constructor and allocates typed arrays for the
     * platform.
     */
    public static final Parcelable.Creator<CarColor> CREATOR = new Parcelable.Creator() {
        public CarColor createFromParcel(Parcel source) {
            return new CarColor(source);
        }

        public CarColor[] newArray(int size) {
            return new CarColor[size];
        }
    };
}
