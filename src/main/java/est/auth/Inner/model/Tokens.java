/*
 * Holds an access and refresh token pair read from JSON by Gson. It is compared by value and
 * written to or restored from an Android Parcel, so it can travel inside other Parcelables;
 * UserProfile, for example, writes it with writeParcelable.
 */
package est.auth.Inner.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Tokens implements Parcelable {

    @SerializedName("access_token")
    @Expose
    private String accessToken;

    @SerializedName("refresh_token")
    @Expose
    private String refreshToken;

    public Tokens() {}

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Tokens tokens = (Tokens) o;

        // Both tokens must match, compared null-safely; a null token equals only a null token, so
        // a pair that differs in either field is unequal.
        if (refreshToken != null ? !refreshToken.equals(tokens.refreshToken) : tokens.refreshToken != null)
            return false;
        return accessToken != null ? accessToken.equals(tokens.accessToken) : tokens.accessToken == null;
    }

    @Override
    public int hashCode() {
        // Combines the two hashes as 31 * hash(refresh) + hash(access), treating null as 0; with
        // both tokens null the result is 0, consistent with equals.
        int result = refreshToken != null ? refreshToken.hashCode() : 0;
        result = 31 * result + (accessToken != null ? accessToken.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the access token first, then the refresh token; the parcel constructor reads in
        // the same order, and swapping either side would exchange the two tokens.
        dest.writeString(this.accessToken);
        dest.writeString(this.refreshToken);
    }

    public static final Creator<Tokens> CREATOR = new Creator<Tokens>() {
        @Override
        public Tokens createFromParcel(Parcel source) {
            return createItem(source);
        }

        @Override
        public Tokens[] newArray(int size) {
            return createArray(size);
        }

        public Tokens createItem(Parcel parcel) {return new Tokens(parcel);}

        public Tokens[] createArray(int size) {return new Tokens[size];}
    };

    private Tokens(Parcel parcel) {
        this.accessToken = parcel.readString();
        this.refreshToken = parcel.readString();
    }
}
