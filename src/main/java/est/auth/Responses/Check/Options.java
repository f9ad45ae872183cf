package est.auth.Responses.Check;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Check options: shift, check and cash-desk numbers and the date.
 */
public class Options implements Parcelable {

    @Expose
    @SerializedName("shift_number")
    private String shiftNumber;

    @Expose
    @SerializedName("check_number")
    private String checkNumber;

    @Expose
    @SerializedName("cash_desk_number")
    private String cashDeskNumber;

    @Expose
    @SerializedName("date")
    private String date;

    public String getShiftNumber() {
        return shiftNumber;
    }

    public String getCheckNumber() {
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
        p.writeString(shiftNumber);
        p.writeString(checkNumber);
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
        shiftNumber = p.readString();
        checkNumber = p.readString();
        cashDeskNumber = p.readString();
        date = p.readString();
    }
}
