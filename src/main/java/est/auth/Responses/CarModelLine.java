/*
 * Holds one model line from JSON, tying a line id and name to the id of its brand, and carries it
 * through Parcels in the order brand id, name, line id.
 */
package est.auth.Responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CarModelLine implements Parcelable {
    @SerializedName("id_car_brand")
    @Expose
    private Long brandId;

    @SerializedName("car_model_line_name")
    @Expose
    private String modelLineName;

    @SerializedName("id_car_model_line")
    @Expose
    private Long modelLineId;

    public CarModelLine() {
    }

    public Long getBrandId() {
        return brandId;
    }

    public String getModelLineName() {
        return modelLineName;
    }

    public Long getModelLineId() {
        return modelLineId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both ids are unboxed into primitive longs, so brandId and modelLineId must be non-null
        // when parceling.
        dest.writeLong(brandId);
        dest.writeString(modelLineName);
        dest.writeLong(modelLineId);
    }

    private CarModelLine(Parcel source) {
        brandId = source.readLong();
        modelLineName = source.readString();
        modelLineId = source.readLong();
    }

    /**
     * Rebuilds model lines by the private constructor, which reads in writeToParcel's order.
     */
    public static final Parcelable.Creator<CarModelLine> CREATOR = new Parcelable.Creator() {
        public CarModelLine createFromParcel(Parcel source) {
            return new CarModelLine(source);
        }

        public CarModelLine[] newArray(int size) {
            return new CarModelLine[size];
        }
    };
}
