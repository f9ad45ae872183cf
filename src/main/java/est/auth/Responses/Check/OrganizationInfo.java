/*
 * Holds eight strings describing the seller on a check. Gson fills them from snake_case keys, and
 * a Parcel passes them between Android components. writeToParcel and the private constructor both
 * walk the fields in declaration order, so the two must change together.
 */
package est.auth.Responses.Check;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The seller on a check: name, site, INN and the fiscal numbers.
 */
public class OrganizationInfo implements Parcelable {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("site")
    private String site;

    @Expose
    @SerializedName("inn")
    private String inn;

    /**
     * These number fields are stored as the text the server sent; no numeric parsing happens here.
     */
    @Expose
    @SerializedName("kkt_number")
    private String kktNumber;

    @Expose
    @SerializedName("fd_number")
    private String fdNumber;

    @Expose
    @SerializedName("fn_number")
    private String fnNumber;

    @Expose
    @SerializedName("fp_number")
    private String fpNumber;

    @Expose
    @SerializedName("znkkt_number")
    private String znkktNumber;

    public String getName() {
        return name;
    }

    public String getSite() {
        return site;
    }

    public String getInn() {
        return inn;
    }

    public String getKktNumber() {
        return kktNumber;
    }

    public String getFdNumber() {
        return fdNumber;
    }

    public String getFnNumber() {
        return fnNumber;
    }

    public String getFpNumber() {
        return fpNumber;
    }

    public String getZnkktNumber() {
        return znkktNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        // Eight writeString calls. A null field writes a null entry that readString turns back
        // into null, so no field needs a presence flag.
        p.writeString(name);
        p.writeString(site);
        p.writeString(inn);
        p.writeString(kktNumber);
        p.writeString(fdNumber);
        p.writeString(fnNumber);
        p.writeString(fpNumber);
        p.writeString(znkktNumber);
    }

    public static final Parcelable.Creator<OrganizationInfo> CREATOR = new Parcelable.Creator<OrganizationInfo>() {
        @Override
        public OrganizationInfo createFromParcel(Parcel p) {
            return new OrganizationInfo(p);
        }

        @Override
        public OrganizationInfo[] newArray(int s) {
            return new OrganizationInfo[s];
        }
    };

    /**
     * Reads the eight strings in the exact order they were written. Since every entry is a string,
     * a misordered line would not fail; it would put values in the wrong fields.
     */
    private OrganizationInfo(Parcel p) {
        name = p.readString();
        site = p.readString();
        inn = p.readString();
        kktNumber = p.readString();
        fdNumber = p.readString();
        fnNumber = p.readString();
        fpNumber = p.readString();
        znkktNumber = p.readString();
    }
}
