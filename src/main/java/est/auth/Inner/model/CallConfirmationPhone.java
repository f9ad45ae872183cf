/*
 * Holds the single reply phone value read from the reply_phone JSON key, with value equality on
 * that field and Parcelable support for passing it between Android components.
 */
package est.auth.Inner.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CallConfirmationPhone implements Parcelable {

    @SerializedName("reply_phone")
    @Expose
    private String replyPhone;

    public CallConfirmationPhone() {}

    public String getReplyPhone() {return replyPhone;}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CallConfirmationPhone that = (CallConfirmationPhone) o;

        // The comparison is null-safe: two instances whose replyPhone is null are equal, and
        // hashCode returns 0 in that case to stay consistent with it.
        return replyPhone != null ? replyPhone.equals(that.replyPhone) : that.replyPhone == null;
    }

    @Override
    public int hashCode() {
        return replyPhone != null ? replyPhone.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.replyPhone);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances; both overrides
     * delegate to helpers that call the private parcel constructor.
     */
    public static final Creator<CallConfirmationPhone> CREATOR = new Creator<CallConfirmationPhone>() {
        @Override
        public CallConfirmationPhone createFromParcel(Parcel source) {
            return createItem(source);
        }

        @Override
        public CallConfirmationPhone[] newArray(int size) {
            return createArray(size);
        }

        public CallConfirmationPhone createItem(Parcel parcel) {return new CallConfirmationPhone(parcel);}

        public CallConfirmationPhone[] createArray(int size) {return new CallConfirmationPhone[size];}
    };

    private CallConfirmationPhone(Parcel parcel) {
        // Reads the one string that writeToParcel wrote.
        this.replyPhone = parcel.readString();
    }
}
