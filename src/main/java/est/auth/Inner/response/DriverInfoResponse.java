/*
 * Status envelope that adds a payload key mapped to a single DriverInfo object, which is null if
 * absent.
 */
package est.auth.Inner.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import est.auth.Inner.model.DriverInfo;

public class DriverInfoResponse extends BaseResponse {
    @SerializedName("payload")
    @Expose
    private DriverInfo payload;

    public DriverInfo getPayload() {
        return payload;
    }
}
