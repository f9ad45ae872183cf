/*
 * Gson model of a full post: title, page id, timestamp and HTML body. PostListAdapter splits the
 * body into rows, shows the name as the title row and formats the timestamp, read as seconds, in
 * its header row.
 */
package est.auth.Media;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Post {
    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("pg_id")
    private Long pgId;

    @Expose
    @SerializedName("timestamp")
    private Long timestamp;

    @Expose
    @SerializedName("text")
    private String text;

    public String getName() {
        return name;
    }

    public Long getPgId() {
        return pgId;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getText() {
        return text;
    }
}
