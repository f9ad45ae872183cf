/*
 * Describes one plate-number mask from JSON: the pattern string with its filter, regex, country
 * id, name and priority. CarInfo.formatNumber passes getMask() to applyMask, where '0' and 'L'
 * mark slots for number characters, spaces are skipped and other characters are copied. Parceling
 * writes the seven fields in declaration order and the Parcel constructor reads them back the same
 * way.
 */
package est.auth.Responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CarRegnumMask implements Parcelable {
    @SerializedName("filter")
    @Expose
    private String filter;

    @SerializedName("regex")
    @Expose
    private String regex;

    @SerializedName("id_country")
    @Expose
    private Long countryId;

    @SerializedName("id_car_regnum_mask")
    @Expose
    private Long regnumMaskId;

    @SerializedName("name")
    @Expose
    private String regnumMaskName;

    @SerializedName("priority")
    @Expose
    private Long priority;

    /**
     * Pattern read by CarInfo.applyMask; for example "L000LL" lays "A123BC" out unchanged, while a
     * literal such as a bracket in it is inserted between the filled slots.
     */
    @SerializedName("mask")
    @Expose
    private String mask;

    public CarRegnumMask() {
    }

    public String getFilter() {
        return filter;
    }

    public Long getCountryId() {
        return countryId;
    }

    public Long getRegnumMaskId() {
        return regnumMaskId;
    }

    public Long getPriority() {
        return priority;
    }

    public String getMask() {
        return mask;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filter);
        dest.writeString(regex);
        // countryId, regnumMaskId and priority are unboxed as primitive longs, so all three must
        // be non-null before parceling.
        dest.writeLong(countryId);
        dest.writeLong(regnumMaskId);
        dest.writeString(regnumMaskName);
        dest.writeLong(priority);
        dest.writeString(mask);
    }

    private CarRegnumMask(Parcel source) {
        filter = source.readString();
        regex = source.readString();
        countryId = source.readLong();
        regnumMaskId = source.readLong();
        regnumMaskName = source.readString();
        priority = source.readLong();
        mask = source.readString();
    }

    public static final Parcelable.Creator<CarRegnumMask> CREATOR = new Parcelable.Creator() {
        public CarRegnumMask createFromParcel(Parcel source) {
            return new CarRegnumMask(source);
        }

        public CarRegnumMask[] newArray(int size) {
            return new CarRegnumMask[size];
        }
    };
}
