/*
 * Status envelope whose payload is a plain JSON string, returned as it is or null if absent.
 */
package est.auth.Inner.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StringPayloadResponse extends BaseResponse {
    @SerializedName("payload")
    @Expose
    private String payload;

    public String getPayload() {
        return payload;
    }
}
