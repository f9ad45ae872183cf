/*
 * Holds one saved payment card from JSON, made of its id, masked card number, expiry text and
 * default flag, and passes it through Parcels in that order. There is no no-argument constructor,
 * so Gson fills the fields without calling the public four-argument one.
 */
package est.auth.Responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CreditCard implements Parcelable {
    @SerializedName("person_card_id")
    @Expose
    private Long personCardId;

    @SerializedName("masked_pan")
    @Expose
    private String maskedPan;

    @SerializedName("expiry_date")
    @Expose
    private String expiryDate;

    @SerializedName("is_default")
    @Expose
    private boolean isDefault;

    public CreditCard(Long personCardId, String maskedPan, String expiryDate, boolean isDefault) {
        this.personCardId = personCardId;
        this.maskedPan = maskedPan;
        this.expiryDate = expiryDate;
        this.isDefault = isDefault;
    }

    public Long getPersonCardId() {
        return personCardId;
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public boolean isDefault() {
        return isDefault;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // personCardId is unboxed into a long, so it must be non-null when parceling.
        dest.writeLong(personCardId);
        dest.writeString(maskedPan);
        dest.writeString(expiryDate);
        // The flag goes out as 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(isDefault?1:0);
    }

    private CreditCard(Parcel source) {
        personCardId = source.readLong();
        maskedPan = source.readString();
        expiryDate = source.readString();
        isDefault = (source.readInt()==1);
    }

    public static final Parcelable.Creator<CreditCard> CREATOR = new Parcelable.Creator() {
        public CreditCard createFromParcel(Parcel source) {
            return new CreditCard(source);
        }

        public CreditCard[] newArray(int size) {
            return new CreditCard[size];
        }
    };
}
