/*
 * Holds five Gson-mapped values, four strings and one optional Long, and makes them Parcelable.
 * writeToParcel and the private Parcel constructor must agree on the order: the four strings
 * first, then a presence byte, then the number only when present. This lets a missing number
 * survive a round trip as null without misaligning whatever follows in the same parcel, such as
 * the next field of CheckDetails.
 */
package est.auth.Responses.Check;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FiscalizationDeviceInfo implements Parcelable {

    @Expose
    @SerializedName("kkt_reg_number")
    private String kktRegNumber;

    @Expose
    @SerializedName("fiscal_document_sign")
    private String fiscalDocumentSign;

    @Expose
    @SerializedName("fiscal_drive_number")
    private String fiscalDriveNumber;

    @Expose
    @SerializedName("kkt_address")
    private String kktAddress;

    /**
     * The only numeric field. It is boxed so an absent value stays null, which the parcel code
     * encodes with the presence byte.
     */
    @Expose
    @SerializedName("fiscal_document_number")
    private Long fiscalDocumentNumber;

    public String getKktRegNumber() {
        return kktRegNumber;
    }

    public Long getFiscalDocumentNumber() {
        return fiscalDocumentNumber;
    }

    public String getFiscalDocumentSign() {
        return fiscalDocumentSign;
    }

    public String getFiscalDriveNumber() {
        return fiscalDriveNumber;
    }

    public String getKktAddress() {
        return kktAddress;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the four strings, then the optional number. The Parcel constructor reads back in
     * exactly this order.
     */
    @Override
    public void writeToParcel(Parcel p, int flags)
    {
        p.writeString(kktRegNumber);
        p.writeString(fiscalDocumentSign);
        p.writeString(fiscalDriveNumber);
        p.writeString(kktAddress);

        // presence flag so the reader stays aligned when the number is missing
        if (fiscalDocumentNumber != null) {
            p.writeByte((byte) 1);
            p.writeLong(fiscalDocumentNumber);
        } else {
            p.writeByte((byte) 0);
        }
    }

    /**
     * Android uses this CREATOR to unparcel the class, for example when CheckDetails calls
     * readParcelable with this class's loader.
     */
    public static final Parcelable.Creator<FiscalizationDeviceInfo> CREATOR = new Parcelable.Creator<FiscalizationDeviceInfo>()
    {
        public FiscalizationDeviceInfo read(Parcel p)
        {
            return new FiscalizationDeviceInfo(p);
        }

        @Override
        public FiscalizationDeviceInfo createFromParcel(Parcel p)
        {
            return read(p);
        }

        public FiscalizationDeviceInfo[] readArray(int s)
        {
            return new FiscalizationDeviceInfo[s];
        }

        @Override
        public FiscalizationDeviceInfo[] newArray(int s)
        {
            return readArray(s);
        }
    };

    private FiscalizationDeviceInfo(Parcel p)
    {
        kktRegNumber = p.readString();
        fiscalDocumentSign = p.readString();
        fiscalDriveNumber = p.readString();
        kktAddress = p.readString();
        // Example: for 42 the parcel holds byte 1 then long 42, and 42 is read back. For null it
        // holds only byte 0, so no long is read and the field becomes null.
        fiscalDocumentNumber = p.readByte() != 0 ? p.readLong() : null;
    }
}
