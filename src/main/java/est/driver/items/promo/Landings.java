/*
 * Wraps a list of Landing objects so it can go into a Parcel or be serialized. The list is the
 * only state. It is written as one list and read back into a fresh ArrayList.
 */
package est.driver.items.promo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Landings implements Parcelable, Serializable {
    private List<Landing> landings;

    /**
     * Gives an empty, growable list rather than null, so getLandings can be added to at once.
     */
    public Landings(){
        this.landings = new ArrayList<>();
    }

    public Landings(List<Landing> landings) {
        this.landings = landings;
    }

    private Landings(Parcel in) {
        landings = new ArrayList<>();
        // Reads the list back into a new ArrayList. Passing this class's loader lets readList
        // rebuild each element from its parcelled form.
        in.readList(landings, getClass().getClassLoader());
    }

    public List<Landing> getLandings() {
        return landings;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeList(landings);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "FLandingList{" +
                "mLandings=" + landings +
                '}';
    }

    /**
     * This CREATOR is public so the framework can find it.
     */
    public static final Creator<Landings> CREATOR = new Creator<Landings>() {
        @Override
        public Landings createFromParcel(Parcel in) {
            return new Landings(in);
        }

        @Override
        public Landings[] newArray(int size) {
            return new Landings[size];
        }
    };
}
