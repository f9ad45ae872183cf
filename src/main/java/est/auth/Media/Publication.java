/*
 * Gson model of a publication preview, shown as a related-post row. Its timestamp is in seconds. A
 * missing boxed timestamp stays null, which the adapter checks before formatting, while the
 * primitive id defaults to 0.
 */
package est.auth.Media;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Publication {
    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("timestamp")
    private Long timestamp;

    @Expose
    @SerializedName("text_limited")
    private String textLimited;

    @Expose
    @SerializedName("owner")
    private Person owner;

    @Expose
    @SerializedName("cover")
    private CoverImage cover;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getTextLimited() {
        return textLimited;
    }

    public Person getOwner() {
        return owner;
    }

    public CoverImage getCover() {
        return cover;
    }
}
