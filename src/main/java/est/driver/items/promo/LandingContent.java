/*
 * Wraps a list of LandingContentItem objects so it can go into a Parcel or be serialized. The list
 * is the only state. It is written as one list and read back into a fresh ArrayList.
 */
package est.driver.items.promo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LandingContent implements Parcelable, Serializable {
    private List<LandingContentItem> items;

    public LandingContent(List<LandingContentItem> landingContentItemsList) {
        this.items = landingContentItemsList;
    }

    private LandingContent(Parcel in) {
        items = new ArrayList<>();
        // The class loader of this class lets readList rebuild the elements through their CREATOR
        // fields.
        in.readList(items, getClass().getClassLoader());
    }

    public List<LandingContentItem> getItems() {
        return items;
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "LandingContent{" +
                "mLandingContentItemsList=" + items +
                '}';
    }

    public static final Creator<LandingContent> CREATOR = new Creator<LandingContent>() {
        @Override
        public LandingContent createFromParcel(Parcel in) {
            return new LandingContent(in);
        }

        @Override
        public LandingContent[] newArray(int size) {
            return new LandingContent[size];
        }
    };
}
