/*
 * Parcelable value holding a route point: an int id, a title and latitude and longitude as boxed
 * doubles, exposed both as public fields and through getters. writeToParcel and the private parcel
 * constructor must keep the same order (int, string, double, double), because the parcel carries
 * no field names and is read back purely by position.
 */
package est.driver.utils.externalNavigation;

import android.os.Parcel;
import android.os.Parcelable;

public class NavigationAddress implements Parcelable {
    public int pointId;
    public String title;
    public Double latitude;
    public Double longitude;

    public NavigationAddress(int pointId, String title, Double latitude, Double longitude){
        this.pointId = pointId;
        this.title = title;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getPointId() {
        return pointId;
    }

    public String getTitle() {
        return title;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(pointId);
        parcel.writeString(title);
        // The boxed coordinates are unboxed when written, so both must be set before the object is
        // parceled.
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
    }

    public static final Creator<NavigationAddress> CREATOR = new Creator<NavigationAddress>() {
        public NavigationAddress createFromParcel(Parcel in) {
            return new NavigationAddress(in);
        }

        public NavigationAddress[] newArray(int size) {
            return new NavigationAddress[size];
        }
    };

    private NavigationAddress(Parcel in) {
        this.pointId = in.readInt();
        this.title = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }
}
