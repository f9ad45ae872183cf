/*
 * Holds the shift, check and cash-desk numbers and the date that Gson reads from snake_case keys,
 * and moves them through a Parcel in declaration order.
 */
package est.auth.Responses.Check;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Check options: shift, check and cash-desk numbers and the date.
 */
public class Options implements Parcelable {

    /**
     * A boxed Long, so a missing key stays null rather than becoming 0.
     */
    @Expose
    @SerializedName("shift_number")
    private Long shiftNumber;

    @Expose
    @SerializedName("check_number")
    private Long checkNumber;

    @Expose
    @SerializedName("cash_desk_number")
    private String cashDeskNumber;

    @Expose
    @SerializedName("date")
    private String date;

    public Long getShiftNumber() {
        return shiftNumber;
    }

    public Long getCheckNumber() {
        return checkNumber;
    }

    public String getCashDeskNumber() {
        return cashDeskNumber;
    }

    public String getDate() {
        return date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        // writeValue is used for the two Longs because it records a type tag and so keeps null;
        // writeLong would need a non-null value.
        p.writeValue(shiftNumber);
        p.writeValue(checkNumber);
        p.writeString(cashDeskNumber);
        p.writeString(date);
    }

    public static final Parcelable.Creator<Options> CREATOR = new Parcelable.Creator<Options>() {
        @Override
        public Options createFromParcel(Parcel p) {
            return new Options(p);
        }

        @Override
        public Options[] newArray(int s) {
            return new Options[s];
        }
    };

    private Options(Parcel p) {
        // readValue returns Object, hence the cast. A null that was written comes back as null.
        shiftNumber = (Long) p.readValue(Long.class.getClassLoader());
        checkNumber = (Long) p.readValue(Long.class.getClassLoader());
        cashDeskNumber = p.readString();
        date = p.readString();
    }
}
