/*
 * Carries the three contact strings that Gson reads from "receiver", "sender" and "fns", and moves
 * them through a Parcel as three strings in that fixed order.
 */
package est.auth.Responses.Check;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Check contacts: the receiver, the sender and the tax service site.
 */
public class Contacts implements Parcelable {

    @Expose
    @SerializedName("receiver")
    private String receiver;

    @Expose
    @SerializedName("sender")
    private String sender;

    @Expose
    @SerializedName("fns")
    private String fns;

    public String getReceiver() {
        return receiver;
    }

    public String getSender() {
        return sender;
    }

    public String getFns() {
        return fns;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes receiver, sender and fns in that order; a null field goes in as a null string and
     * reads back as null.
     */
    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeString(receiver);
        p.writeString(sender);
        p.writeString(fns);
    }

    public static final Parcelable.Creator<Contacts> CREATOR = new Parcelable.Creator<Contacts>() {
        @Override
        public Contacts createFromParcel(Parcel p) {
            return new Contacts(p);
        }

        @Override
        public Contacts[] newArray(int s) {
            return new Contacts[s];
        }
    };

    /**
     * Must read in the order writeToParcel wrote. Because all three fields are strings, swapping
     * two lines would silently swap sender and receiver.
     */
    private Contacts(Parcel p) {
        receiver = p.readString();
        sender = p.readString();
        fns = p.readString();
    }
}
