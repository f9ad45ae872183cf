/*
 * Status envelope that adds a payload key mapped to a single DriverInvite object, which is null if
 * absent.
 */
package est.auth.Inner.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import est.auth.Responses.DriverInvite;

public class DriverInviteResponse extends BaseResponse {
    @SerializedName("payload")
    @Expose
    private DriverInvite payload;

    public DriverInvite getPayload() {
        return payload;
    }
}
