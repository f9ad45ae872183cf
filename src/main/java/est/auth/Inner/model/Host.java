package est.auth.Inner.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Server endpoint address. The port comes from the key "port-tcp" and defaults to 0 when that key
 * is missing.
 */
public class Host implements Parcelable {

    @SerializedName("ip")
    @Expose
    private String ip;

    @SerializedName("port-tcp")
    @Expose
    private int port;

    public Host() {}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order (ip, then port) must match the read order in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ip);
        dest.writeInt(this.port);
    }

    public static final Creator<Host> CREATOR = new Creator<Host>() {
        @Override
        public Host createFromParcel(Parcel source) {
            return createItem(source);
        }

        @Override
        public Host[] newArray(int size) {
            return createArray(size);
        }

        public Host createItem(Parcel parcel) {return new Host(parcel);}

        public Host[] createArray(int size) {return new Host[size];}
    };

    /**
     * Reads in the same order writeToParcel wrote: ip, then port.
     */
    private Host(Parcel parcel) {
        this.ip = parcel.readString();
        this.port = parcel.readInt();
    }
}
