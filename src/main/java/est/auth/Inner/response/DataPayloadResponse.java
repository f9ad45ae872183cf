/*
 * Status envelope that adds a payload key mapped to a single DataPayload object, which is null if
 * absent.
 */
package est.auth.Inner.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import est.auth.Inner.model.DataPayload;

public class DataPayloadResponse extends BaseResponse {
    @SerializedName("payload")
    @Expose
    private DataPayload payload;

    public DataPayload getPayload() {
        return payload;
    }
}
