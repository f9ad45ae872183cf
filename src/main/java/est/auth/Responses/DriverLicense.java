/*
 * Mutable holder for six licence strings that Gson maps by the keys on each field. The setters let
 * callers change any field after parsing, and a Parcel carries the object between Android
 * components in declaration order.
 */
package est.auth.Responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The driver's licence: the license_* fields of the driver info (GET/PUT auth/persons/drivers/{id}).
 */
public class DriverLicense implements Parcelable {

    @SerializedName("series")
    @Expose
    private String series;

    @SerializedName("number")
    @Expose
    private String number;

    @SerializedName("issuer")
    @Expose
    private String issuer;

    /**
     * The dates and categories are plain strings. No format is parsed or checked here, so whatever
     * text the server or a setter supplies is kept unchanged.
     */
    @SerializedName("startDate")
    @Expose
    private String startDate;

    @SerializedName("endDate")
    @Expose
    private String endDate;

    @SerializedName("categories")
    @Expose
    private String categories;

    /**
     * The public no-argument constructor leaves every field null until Gson or the setters fill
     * them.
     */
    public DriverLicense() {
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

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        // Writes the six strings in declaration order; null fields round-trip as null.
        p.writeString(series);
        p.writeString(number);
        p.writeString(issuer);
        p.writeString(startDate);
        p.writeString(endDate);
        p.writeString(categories);
    }

    public static final Parcelable.Creator<DriverLicense> CREATOR = new Parcelable.Creator<DriverLicense>() {
        @Override
        public DriverLicense createFromParcel(Parcel p) {
            return new DriverLicense(p);
        }

        @Override
        public DriverLicense[] newArray(int size) {
            return new DriverLicense[size];
        }
    };

    /**
     * Reads back in the write order. Because all six fields are strings, a swapped pair would go
     * unnoticed and mix up, for example, startDate and endDate.
     */
    private DriverLicense(Parcel p) {
        series = p.readString();
        number = p.readString();
        issuer = p.readString();
        startDate = p.readString();
        endDate = p.readString();
        categories = p.readString();
    }
}
