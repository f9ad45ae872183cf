/*
 * Holds one titled group of subjects with a subtitle, an image name and a score. The object can go
 * into a Parcel or be serialized. The parcel is written and read field by field in the same fixed
 * order. Equality and hash code use the title alone, so two items with the same title count as one
 * in sets and maps.
 */
package est.driver.items.promo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LandingContentItem implements Parcelable, Serializable {
    private String title;
    private String subtitle;
    private String imageName;
    private Double score;
    private List<LandingContentItemSubject> subjects;

    /**
     * Package-private, so only code in this package can build an item outside of unparcelling.
     */
    LandingContentItem(String title, String subtitle, String imageName, Double crt, List<LandingContentItemSubject> subjectsList) {
        this.title = title;
        this.subtitle = subtitle;
        this.imageName = imageName;
        this.score = crt;
        this.subjects = subjectsList;
    }

    private LandingContentItem(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
        imageName = in.readString();
        // Reads must follow the order in writeToParcel: title, subtitle, imageName, score, then
        // subjects. Any change to one side must be made on the other.
        score = in.readDouble();
        subjects = new ArrayList<>();
        in.readList(subjects, getClass().getClassLoader());
    }

    public String getTitle() {
        return title;
    }

    public String getImageName() {
        return imageName;
    }

    public Double getScore() {
        return score;
    }

    public List<LandingContentItemSubject> getSubjects() {
        return subjects;
    }

    public static final Creator<LandingContentItem> CREATOR = new Creator<LandingContentItem>() {
        @Override
        public LandingContentItem createFromParcel(Parcel in) {
            return new LandingContentItem(in);
        }

        @Override
        public LandingContentItem[] newArray(int size) {
            return new LandingContentItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(subtitle);
        parcel.writeString(imageName);
        parcel.writeDouble(score);
        parcel.writeList(subjects);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof LandingContentItem)) return false;

        LandingContentItem item = (LandingContentItem) obj;

        // Only the title is compared: items with equal titles but different subjects or scores are
        // equal.
        return this.title.equals(item.getTitle());
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Built from the title alone, to match equals; e.g. title "A" (hash 65) gives 31 * 17 + 65
        // = 592.
        result = 31 * result + title.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "LandingContentItem{" +
                "mTitle='" + title + '\'' +
                ", mSubtitle='" + subtitle + '\'' +
                ", mImageName='" + imageName + '\'' +
                ", mCrt=" + score +
                ", mSubjectsList=" + subjects +
                '}';
    }
}
