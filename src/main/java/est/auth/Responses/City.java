/*
 * Holds one city from JSON under hyphenated keys, with its country, settlement, main city and
 * region name, and passes it through Parcels. Identity rests on cityId alone: equals and hashCode
 * ignore every other field, so two City objects with the same id count as one in sets and maps
 * even if their names differ. The ids are primitive longs, so a key absent from the JSON leaves
 * them 0 rather than null.
 */
package est.auth.Responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class City implements Parcelable {
    @SerializedName("city-id")
    @Expose
    private long cityId;

    @SerializedName("city-name")
    @Expose
    private String cityName;

    @SerializedName("city-socr")
    @Expose
    private String citySocr;

    @SerializedName("country-id")
    @Expose
    private long countryId;

    /**
     * Kept as the raw int from the JSON key and returned unchanged by getSupported; no conversion
     * to boolean happens here.
     */
    @SerializedName("is-supported")
    @Expose
    private int supported;

    @SerializedName("settlement-id")
    @Expose
    private long settlementId;

    @SerializedName("main-city-id")
    @Expose
    private long mainCityId;

    @SerializedName("city-www-id")
    @Expose
    private long cityWwwId;

    @SerializedName("region-name")
    @Expose
    private String regionName;

    public City() {
    }

    public long getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public long getCountryId() {
        return countryId;
    }

    public int getSupported() {
        return supported;
    }

    public long getMainCityId() {
        return mainCityId;
    }

    public String getRegionName() {
        return regionName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        City city = (City) o;

        return cityId == city.cityId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its two halves, the same formula as
        // Long.hashCode; cityId 5 gives 5.
        return (int) (cityId ^ (cityId >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nine fields in declaration order; the Parcel constructor must read them in the same
        // order and with matching types, int for supported and long for the ids.
        dest.writeLong(cityId);
        dest.writeString(cityName);
        dest.writeString(citySocr);
        dest.writeLong(countryId);
        dest.writeInt(supported);
        dest.writeLong(settlementId);
        dest.writeLong(mainCityId);
        dest.writeLong(cityWwwId);
        dest.writeString(this.regionName);
    }

    private City(Parcel source) {
        cityId = source.readLong();
        cityName = source.readString();
        citySocr = source.readString();
        countryId = source.readLong();
        supported = source.readInt();
        settlementId = source.readLong();
        mainCityId = source.readLong();
        cityWwwId = source.readLong();
        regionName = source.readString();
    }

    public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator() {
        public City createFromParcel(Parcel source) {
            return new City(source);
        }

        public City[] newArray(int size) {
            return new City[size];
        }
    };
}
