/*
 * Holds one car brand as Gson reads it from JSON under the annotated keys, and carries it between
 * Android components as a Parcelable. writeToParcel and the private Parcel constructor handle the
 * three fields in the same order: id, name, English name.
 */
package est.auth.Responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CarBrand implements Parcelable {
    @SerializedName("id_car_brand")
    @Expose
    private Long brandId;
    @SerializedName("car_brand_name")
    @Expose
    private String brandName;
    @SerializedName("car_brand_english_name")
    @Expose
    private String brandEnglishName;

    public CarBrand() {
    }

    public Long getBrandId() {
        return brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getBrandEnglishName() {
        return brandEnglishName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is unboxed into a primitive long here, so brandId must be non-null before
        // parceling.
        dest.writeLong(brandId);
        dest.writeString(brandName);
        dest.writeString(brandEnglishName);
    }

    private CarBrand(Parcel source) {
        brandId = source.readLong();
        brandName = source.readString();
        brandEnglishName = source.readString();
    }

    /**
     * Lets the platform rebuild brands from a Parcel through the private constructor and allocate
     * typed arrays of them.
     */
    public static final Parcelable.Creator<CarBrand> CREATOR = new Parcelable.Creator() {
        public CarBrand createFromParcel(Parcel source) {
            return new CarBrand(source);
        }

        public CarBrand[] newArray(int size) {
            return new CarBrand[size];
        }
    };
}
