/*
 * Parcelable model of one payment request as deserialized by Gson, with the sum, date, status and
 * three commission parts. getCommission adds the three parts and getRemainder subtracts that total
 * from the paid sum. writeToParcel and the private constructor move the eight fields in one fixed
 * order.
 */
package est.driver.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DrvPayment implements Parcelable {

    @Expose
    @SerializedName("payment-request-id")
    private long requestId;

    @Expose
    @SerializedName("person-card-id")
    private long personCardId;

    /**
     * Amounts are floats, so sums and differences built from them carry float rounding.
     */
    @Expose
    @SerializedName("pay-sum")
    private float paySum;

    @Expose
    @SerializedName("date")
    private String date;

    @Expose
    @SerializedName("pay-status")
    private int payStatus;

    @Expose
    @SerializedName("commission-card-bank")
    private float cardBankCommission;

    @Expose
    @SerializedName("commission-card-est")
    private float cardEstCommission;

    @Expose
    @SerializedName("commission-card-org")
    private float cardOrgCommission;

    public long getRequestId() {
        return requestId;
    }

    public long getPersonCardId() {
        return personCardId;
    }

    /**
     * Adds the bank, est and org commission parts. Example: 1.5 + 2.0 + 0.5 = 4.0.
     */
    public float getCommission() {
        return cardBankCommission + cardEstCommission + cardOrgCommission;
    }

    /**
     * Paid sum minus total commission. Example: paySum 100 with commissions 1.5, 2.0 and 0.5 gives
     * 96.0; it goes negative if commissions exceed the sum.
     */
    public float getRemainder() {
        return paySum - getCommission();
    }

    public String getDate() {
        return date;
    }

    /**
     * Status is passed through as the raw int from the JSON; no values are interpreted here.
     */
    public int getPayStatus() {
        return payStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must stay identical to the private constructor's reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(requestId);
        dest.writeLong(personCardId);
        dest.writeFloat(paySum);
        dest.writeString(date);
        dest.writeInt(payStatus);
        dest.writeFloat(cardBankCommission);
        dest.writeFloat(cardEstCommission);
        dest.writeFloat(cardOrgCommission);
    }

    public static final Parcelable.Creator<DrvPayment> CREATOR = new Parcelable.Creator<DrvPayment>() {
        @Override
        public DrvPayment createFromParcel(Parcel source) {
            return new DrvPayment(source);
        }

        @Override
        public DrvPayment[] newArray(int size) {
            return new DrvPayment[size];
        }
    };

    private DrvPayment(Parcel parcel) {
        this.requestId = parcel.readLong();
        this.personCardId = parcel.readLong();
        this.paySum = parcel.readFloat();
        this.date = parcel.readString();
        this.payStatus = parcel.readInt();
        this.cardBankCommission = parcel.readFloat();
        this.cardEstCommission = parcel.readFloat();
        this.cardOrgCommission = parcel.readFloat();
    }
}
