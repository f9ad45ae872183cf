/*
 * Describes one subject with an id, texts, links, a score, a post time and a list of tags. The
 * object can go into a Parcel or be serialized. writeToParcel and the Parcel constructor handle
 * the same eight fields in the same order. Tags start empty. addTag appends only tags not already
 * present. setTags replaces the list, and later addTag calls change the list given there.
 */
package est.driver.items.promo;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LandingContentItemSubject implements Parcelable, Serializable {
    private int id;
    private String title;
    private String imageUrl;
    private String description;
    private double score;
    private String lastTimePosted;
    private String url;
    private List<String> tags;

    public LandingContentItemSubject(int id, String title, String imageUrl, String description, double crt, String lastTimePosted, String url) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
        this.description = description;
        this.score = crt;
        this.lastTimePosted = lastTimePosted;
        this.url = url;
        // Starts with an empty, growable list, so addTag works on a newly built subject.
        tags = new ArrayList<>();
    }

    private LandingContentItemSubject(Parcel in) {
        id = in.readInt();
        title = in.readString();
        imageUrl = in.readString();
        description = in.readString();
        score = in.readDouble();
        lastTimePosted = in.readString();
        url = in.readString();
        tags = new ArrayList<>();
        in.readList(tags, getClass().getClassLoader());
    }

    public List<String> getTags() {
        return tags;
    }

    /**
     * Keeps the caller's list object, not a copy; addTag then appends to that same list.
     */
    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    /**
     * Duplicates are found by a linear equals scan, so adding "x" twice leaves one "x"; each new
     * tag costs one pass over the list.
     */
    void addTag(String tag) {
        for (String s : tags) {
            if (s.equals(tag)) return;
        }
        tags.add(tag);
        // Logs the list size after each tag that is added.
        Log.d("Size", String.valueOf(tags.size()));
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(title);
        parcel.writeString(imageUrl);
        parcel.writeString(description);
        parcel.writeDouble(score);
        parcel.writeString(lastTimePosted);
        parcel.writeString(url);
        // Tags are written last, matching the Parcel constructor, which reads them after url.
        parcel.writeList(tags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public double getScore() {
        return score;
    }

    public String getLastTimePosted() {
        return lastTimePosted;
    }

    public void setLastTimePosted(String lastTimePosted) {
        this.lastTimePosted = lastTimePosted;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        // Tags are left out of this text.
        return "LandingContentItemSubject{" +
                "mId=" + id +
                ", mTitle='" + title + '\'' +
                ", mImageUrl='" + imageUrl + '\'' +
                ", mDescription='" + description + '\'' +
                ", mCrt=" + score +
                ", mLastTimePosted='" + lastTimePosted + '\'' +
                ", mUrl='" + url + '\'' +
                '}';
    }

    public static final Creator<LandingContentItemSubject> CREATOR = new Creator<LandingContentItemSubject>() {
        @Override
        public LandingContentItemSubject createFromParcel(Parcel parcel) {
            return new LandingContentItemSubject(parcel);
        }

        @Override
        public LandingContentItemSubject[] newArray(int i) {
            return new LandingContentItemSubject[i];
        }
    };
}
