/*
 * Mutable holder for five passport strings and six address fields. Gson maps them by camelCase
 * keys, the setters let callers change any of them after parsing, and a Parcel carries all eleven
 * between Android components. writeToParcel and the private constructor must walk the fields in
 * the same order.
 */
package est.auth.Responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The driver's passport and registration address: the document_* and registration_address_* fields of the driver info.
 */
public class Passport implements Parcelable {

    @SerializedName("series")
    @Expose
    private String series;

    @SerializedName("number")
    @Expose
    private String number;

    @SerializedName("issuer")
    @Expose
    private String issuer;

    @SerializedName("issuerCode")
    @Expose
    private String issuerCode;

    /**
     * The issue date is kept as text; nothing here parses or checks its format.
     */
    @SerializedName("issueDate")
    @Expose
    private String issueDate;

    @SerializedName("city")
    @Expose
    private String city;

    @SerializedName("street")
    @Expose
    private String street;

    @SerializedName("house")
    @Expose
    private String house;

    @SerializedName("flat")
    @Expose
    private String flat;

    @SerializedName("building")
    @Expose
    private String building;

    /**
     * The only field that is not a string. It is a boxed Long, so it stays null when the key is
     * missing instead of becoming 0.
     */
    @SerializedName("addressType")
    @Expose
    private Long addressType;

    /**
     * Leaves all eleven fields null until Gson or the setters fill them.
     */
    public Passport() {
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getIssuerCode() {
        return issuerCode;
    }

    public void setIssuerCode(String issuerCode) {
        this.issuerCode = issuerCode;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getHouse() {
        return house;
    }

    public void setHouse(String house) {
        this.house = house;
    }

    public String getFlat() {
        return flat;
    }

    public void setFlat(String flat) {
        this.flat = flat;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public Long getAddressType() {
        return addressType;
    }

    public void setAddressType(Long addressType) {
        this.addressType = addressType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        // Writes the ten strings first, in declaration order, then addressType through writeValue
        // so that a null Long survives. A new field must go in at the same position in both this
        // method and the constructor.
        p.writeString(series);
        p.writeString(number);
        p.writeString(issuer);
        p.writeString(issuerCode);
        p.writeString(issueDate);
        p.writeString(city);
        p.writeString(street);
        p.writeString(house);
        p.writeString(flat);
        p.writeString(building);
        p.writeValue(addressType);
    }

    public static final Parcelable.Creator<Passport> CREATOR = new Parcelable.Creator<Passport>() {
        @Override
        public Passport createFromParcel(Parcel p) {
            return new Passport(p);
        }

        @Override
        public Passport[] newArray(int size) {
            return new Passport[size];
        }
    };

    /**
     * Reads the ten strings in write order. Because they are all strings, a swap such as street
     * and house would not fail; it would only put values in the wrong fields.
     */
    private Passport(Parcel p) {
        series = p.readString();
        number = p.readString();
        issuer = p.readString();
        issuerCode = p.readString();
        issueDate = p.readString();
        city = p.readString();
        street = p.readString();
        house = p.readString();
        flat = p.readString();
        building = p.readString();
        // readValue hands back Object, hence the cast. A null written by writeValue comes back as
        // null.
        addressType = (Long) p.readValue(Long.class.getClassLoader());
    }
}
