/*
 * Holds one country from JSON with its name and phone code, and passes it through Parcels in the
 * order id, name, phone code. Equality and hashing use countryId alone, so two Country objects
 * from separate responses compare equal whenever their ids match, whatever their names.
 */
package est.auth.Responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Country implements Parcelable {
    @SerializedName("country-id")
    @Expose
    private long countryId;

    @SerializedName("country-name")
    @Expose
    private String countryName;

    @SerializedName("country-phone-code")
    @Expose
    private String phoneCode;

    public Country() {
    }

    public long getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Country country = (Country) o;

        return countryId == country.countryId;
    }

    @Override
    public int hashCode() {
        // countryId 7 gives 7; ids above 32 bits fold their high half in by XOR.
        return (int) (countryId ^ (countryId >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(countryId);
        dest.writeString(countryName);
        dest.writeString(phoneCode);
    }

    private Country(Parcel source) {
        countryId = source.readLong();
        countryName = source.readString();
        phoneCode = source.readString();
    }

    public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator() {
        public Country createFromParcel(Parcel source) {
            return new Country(source);
        }

        public Country[] newArray(int size) {
            return new Country[size];
        }
    };
}
