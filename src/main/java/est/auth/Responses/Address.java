/*
 * Holds one host and TCP port pair that Gson fills from the "ip" and "port-tcp" keys and that a
 * Parcel carries between Android components. writeToParcel and the private constructor must keep
 * the same field order.
 */
package est.auth.Responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Server endpoint address. The port comes from the key "port-tcp" and defaults to 0 when that key
 * is missing.
 */
public class Address implements Parcelable {

    @SerializedName("ip")
    @Expose
    private String ip;

    @SerializedName("port-tcp")
    @Expose
    private int port;

    public Address() {}

    /**
     * Returns the raw ip string, which is null when the key is missing.
     */
    public String getHost() {
        return ip;
    }

    public int getPort() {
        return port;
    }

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

    /**
     * createFromParcel and newArray only delegate to createItem and createArray, which build the
     * object from the parcel or an empty array of the given size.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel source) {
            return createItem(source);
        }

        @Override
        public Address[] newArray(int size) {
            return createArray(size);
        }

        public Address createItem(Parcel parcel) {return new Address(parcel);}

        public Address[] createArray(int size) {return new Address[size];}
    };

    /**
     * Reads in the same order writeToParcel wrote: ip, then port.
     */
    private Address(Parcel parcel) {
        this.ip = parcel.readString();
        this.port = parcel.readInt();
    }
}
