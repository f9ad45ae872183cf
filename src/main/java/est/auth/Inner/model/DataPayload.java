/*
 * Gson maps the JSON "tokens" object onto the tokens field, and getTokens returns it unchanged.
 */
package est.auth.Inner.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wrapper for a response whose tokens sit under the "tokens" key. Returns null when that key is
 * absent.
 */
public class DataPayload {

    @SerializedName("tokens")
    @Expose
    private Tokens tokens;

    public Tokens getTokens() {return tokens;}
}
