/*
 * Parcelable model of a currency as deserialized by Gson from currency-* keys, with helpers for
 * display. getSignOrCurrency picks the sign when one exists and the currency code otherwise, and
 * isDisplayFormat turns the optional display-format number into a flag. writeToParcel and the
 * private constructor move the eight fields in one fixed order, with the nullable display format
 * sent as a plain int.
 */
package est.driver.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DrvCurrency implements Parcelable {

    @Expose
    @SerializedName("currency-id")
    private long currencyId;

    @Expose
    @SerializedName("currency")
    private String currency;

    @Expose
    @SerializedName("currency-full-name")
    private String fullName;

    @Expose
    @SerializedName("currency-name")
    private String name;

    @Expose
    @SerializedName("currency-short-name")
    private String shortName;

    @Expose
    @SerializedName("currency-min-name")
    private String minName;

    @Expose
    @SerializedName("currency-sign")
    private String sign;

    /**
     * Boxed so an absent "currency-display-format" stays null; after a Parcel round trip it
     * becomes 0 instead.
     */
    @Expose
    @SerializedName("currency-display-format")
    private Integer displayFormat;

    public long getCurrencyId() {
        return currencyId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getFullName() {
        return fullName;
    }

    public String getName() {
        return name;
    }

    public String getMinName() {
        return minName;
    }

    public String getShortName() {
        return shortName;
    }

    public String getSign() {
        return sign;
    }

    /**
     * Falls back to the currency code only when sign is null; an empty sign string is returned as
     * is.
     */
    public String getSignOrCurrency() {
        return (sign == null) ? currency : sign;
    }

    /**
     * True only for the value 1. Null, 0, 2 or any other value gives false, so turning null into 0
     * in the Parcel leaves the result unchanged.
     */
    public boolean isDisplayFormat() {
        return displayFormat != null && displayFormat == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(currencyId);
        dest.writeString(currency);
        dest.writeString(fullName);
        dest.writeString(name);
        dest.writeString(shortName);
        dest.writeString(minName);
        dest.writeString(sign);
        // The reader always reads this int, so it is always written
        dest.writeInt(displayFormat != null ? displayFormat : 0);
    }

    public static final Parcelable.Creator<DrvCurrency> CREATOR = new Parcelable.Creator<DrvCurrency>() {
        @Override
        public DrvCurrency createFromParcel(Parcel source) {
            return new DrvCurrency(source);
        }

        @Override
        public DrvCurrency[] newArray(int size) {
            return new DrvCurrency[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes; the final readInt always yields a number, so
     * displayFormat is never null on an unparceled copy.
     */
    private DrvCurrency(Parcel parcel) {
        this.currencyId = parcel.readLong();
        this.currency = parcel.readString();
        this.fullName = parcel.readString();
        this.name = parcel.readString();
        this.shortName = parcel.readString();
        this.minName = parcel.readString();
        this.sign = parcel.readString();
        this.displayFormat = parcel.readInt();
    }
}
