/*
 * Parcelable model of one driver account, filled by Gson from hyphenated driver-* keys and carried
 * between Android components through a Parcel. Account identity is the account id alone, which
 * both equals and hashCode use. writeToParcel and the private Parcel constructor move all ten
 * fields in one fixed order, including the driver id, organization id, name, open date and dbscn,
 * which have no getters.
 */
package est.driver.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DrvAccount implements Parcelable {

    @Expose
    @SerializedName("driver-id")
    private long driverId;

    @Expose
    @SerializedName("driver-organization-id")
    private long organizationId;

    @Expose
    @SerializedName("driver-account-id")
    private long accountId;

    @Expose
    @SerializedName("driver-account-num")
    private String accountNum;

    @Expose
    @SerializedName("driver-account-name")
    private String accountName;

    @Expose
    @SerializedName("driver-account-currency")
    private String currency;

    @Expose
    @SerializedName("driver-account-open-dt")
    private String openDate;

    /**
     * Balance as a double; setSaldo lets the caller update it locally without a new server record.
     */
    @Expose
    @SerializedName("driver-account-saldo")
    private double saldo;

    /**
     * The "is-current" flag is kept as a raw long and returned unchanged by getCurrent.
     */
    @Expose
    @SerializedName("is-current")
    private long current;

    @Expose
    @SerializedName("dbscn")
    private long dbscn;

    public DrvAccount() {
    }

    public long getAccountId() {
        return accountId;
    }

    public String getNumber() {
        return accountNum;
    }

    public String getCurrency() {
        return currency;
    }

    public double getSaldo() {
        return saldo;
    }

    public void setSaldo(double saldo) {
        this.saldo = saldo;
    }

    public long getCurrent() {
        return current;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Equal only for another DrvAccount (exact class) with the same accountId; number, currency
     * and balance are ignored.
     */
    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (that == null || getClass() != that.getClass()) {
            return false;
        }
        return this.accountId == ((DrvAccount) that).accountId;
    }

    /**
     * Folds the 64-bit id into an int by XOR of its high and low halves, in step with equals.
     * Example: id 5 gives 5; id 4294967297 (2^32 + 1) gives (2^32 + 1) ^ 1 = 2^32, which truncates
     * to 0.
     */
    @Override
    public int hashCode() {
        return (int) (accountId ^ (accountId >>> 32));
    }

    /**
     * Field order must match the private constructor exactly, since a Parcel has no field names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(driverId);
        dest.writeLong(organizationId);
        dest.writeLong(accountId);
        dest.writeString(accountNum);
        dest.writeString(accountName);
        dest.writeString(currency);
        dest.writeString(openDate);
        dest.writeDouble(saldo);
        dest.writeLong(current);
        dest.writeLong(dbscn);
    }

    public static final Parcelable.Creator<DrvAccount> CREATOR = new Parcelable.Creator<DrvAccount>() {
        @Override
        public DrvAccount createFromParcel(Parcel source) {
            return new DrvAccount(source);
        }

        @Override
        public DrvAccount[] newArray(int size) {
            return new DrvAccount[size];
        }
    };

    private DrvAccount(Parcel parcel) {
        this.driverId = parcel.readLong();
        this.organizationId = parcel.readLong();
        this.accountId = parcel.readLong();
        this.accountNum = parcel.readString();
        this.accountName = parcel.readString();
        this.currency = parcel.readString();
        this.openDate = parcel.readString();
        this.saldo = parcel.readDouble();
        this.current = parcel.readLong();
        this.dbscn = parcel.readLong();
    }
}
