/*
 * Stores a message's fields in one JSONObject and offers typed reads that return null or a
 * fallback instead of throwing. On the way out, getPayload wraps the fields under the command
 * name. On the way in, parse or load replace the whole object and then call onParsed, which runs
 * the parseResponse hook that subclasses override, so a subclass must read its fields there and
 * not earlier. update merges in a newer message's keys and runs the hook again. Java serialization
 * carries the fields as JSON text, because the object itself is transient.
 */
package est.connection.messages;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A message of the dispatch link, held as the JSON object of its fields. On the wire a payload is
 * one JSON object keyed by command name, e.g. {"login":{...}}; a command that comes several times
 * holds an array of objects.
 */
public abstract class ApiRequest implements Serializable {

    /**
     * Transient because JSONObject is not Serializable. The initializer does not run on
     * deserialization, so readObject must call parse to give the field a value.
     */
    protected transient JSONObject json = new JSONObject();

    /** A new empty message of the same kind, or null for a message that is only sent. */
    public abstract ApiRequest newInstance();

    public abstract String getCommand();

    public String getPayload() {
        JSONObject o = new JSONObject();
        try {
            // org.json rejects a null key, so if getCommand returns null the failure is swallowed
            // and the payload is {}.
            o.put(getCommand(), json);
        } catch (Exception e) {
        }
        return o.toString();
    }

    public byte[] toBytes() {
        // Uses the platform default charset, which on Android is UTF-8.
        return getPayload().getBytes();
    }

    public void put(String key, Object value) {
        try {
            // org.json rejects a null key and NaN or infinite doubles, and such a put is dropped
            // without notice; a null value removes the key.
            json.put(key, value);
        } catch (Exception e) {
        }
    }

    public void putParam(String key, String value) {
        put(key, value);
    }

    public void setString(String key, String value) {
        put(key, value);
    }

    public String getString(String key) {
        // isNull is true both for a missing key and for JSON null, so both give null; any other
        // value, a number included, comes back in its string form.
        return json.isNull(key) ? null : json.optString(key);
    }

    public Integer getInteger(String key) {
        try {
            // getInt coerces its input: a stored 2.9 gives 2 and the string "7" gives 7. A missing
            // or non-numeric value throws, and this returns null.
            return json.getInt(key);
        } catch (Exception e) {
            return null;
        }
    }

    public Integer getIntValue(String key) {
        return getInteger(key);
    }

    public Long getLong(String key) {
        try {
            return json.getLong(key);
        } catch (Exception e) {
            return null;
        }
    }

    public Long getLongValue(String key) {
        return getLong(key);
    }

    public Double getDouble(String key) {
        try {
            return json.getDouble(key);
        } catch (Exception e) {
            return null;
        }
    }

    public Double getDoubleValue(String key) {
        return getDouble(key);
    }

    public Float getFloat(String key) {
        Double d = getDouble(key);
        // Narrowed from the double that was read, so precision beyond a float's is lost.
        return d == null ? null : d.floatValue();
    }

    public Float getFloatValue(String key) {
        return getFloat(key);
    }

    public long optLong(String key, long fallback) {
        Long v = getLong(key);
        // The fallback is used only when the read gives null, meaning missing or unconvertible; a
        // stored 0 comes back as 0.
        return v == null ? fallback : v;
    }

    public int optInt(String key, int fallback) {
        Integer v = getInteger(key);
        return v == null ? fallback : v;
    }

    public int getInt(String key, int fallback) {
        return optInt(key, fallback);
    }

    public double optDouble(String key, double fallback) {
        Double v = getDouble(key);
        return v == null ? fallback : v;
    }

    public float optFloat(String key, float fallback) {
        Float v = getFloat(key);
        return v == null ? fallback : v;
    }

    public JSONArray getArray(String key) {
        // Null when the key is missing or holds something other than an array.
        return json.optJSONArray(key);
    }

    public JSONArray getJSONArray(String key) {
        return getArray(key);
    }

    public Object getValue(String key) {
        // Returns the raw value; a JSON null comes back as the JSONObject.NULL sentinel, not as
        // Java null.
        return json.opt(key);
    }

    /** Reads a field object; null or unreadable text gives an empty message. */
    public void parse(String s) {
        JSONObject o = null;
        try {
            o = new JSONObject(s);
        } catch (Exception e) {
        }
        // load runs even when the text could not be parsed, so onParsed and parseResponse must
        // cope with every field missing.
        load(o);
    }

    public void load(JSONObject o) {
        // The given object is kept as it is, so later changes made to it show through this message
        // without running onParsed.
        json = o == null ? new JSONObject() : o;
        onParsed();
    }

    public void setJson(JSONObject o) {
        load(o);
    }

    public boolean isEmpty() {
        return json.length() == 0;
    }

    public JSONObject toJson() {
        // Hands out the live object; writes through it skip the onParsed hook.
        return json;
    }

    public String serialize() {
        return json.toString();
    }

    /** Takes over every field of a newer message of the same kind. */
    public void update(ApiRequest newer) {
        // Keys present in newer overwrite; keys that only this message has are kept. A JSON null
        // in newer is stored as the NULL sentinel, which getString then reports as null.
        Iterator<String> keys = newer.json.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            put(k, newer.json.opt(k));
        }
        onParsed();
    }

    /** Called after the fields are loaded. */
    protected void onParsed() {
        parseResponse();
    }

    protected void parseResponse() {
    }

    protected void init() {
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // writeUTF limits the encoded text to 65535 bytes; a larger field object makes it throw
        // UTFDataFormatException.
        out.writeUTF(json.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // parse ends in onParsed, so subclasses rebuild any state derived from the fields after
        // deserialization too.
        parse(in.readUTF());
    }
}
