/*
 * Holds a title, subtitle, timestamp, position, tag, scale and weight, each with a getter and
 * setter. Equality and hash code depend on the timestamp alone, so two records with the same
 * timestamp match in sets and maps whatever their other fields hold.
 */
package app.driver.common;

public class Record {
    private String title;
    private String subtitle;
    private long timestamp;

    private int position;
    private String tag;
    private float scale;
    private float weight;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The class must match exactly, so an instance of a subclass is never equal to a plain
        // Record.
        if (o == null || getClass() != o.getClass()) return false;

        Record record = (Record) o;

        if (timestamp != record.timestamp) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit timestamp into 32 bits by XOR of its halves, in line with equals. For
        // 2^32+5 the result is 1^5=4.
        return (int) (timestamp ^ (timestamp >>> 32));
    }
}
