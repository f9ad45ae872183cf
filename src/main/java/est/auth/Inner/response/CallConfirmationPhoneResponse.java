/*
 * Status envelope whose payload key maps to one CallConfirmationPhone object; getPayload returns
 * null when the JSON has no payload.
 */
package est.auth.Inner.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import est.auth.Inner.model.CallConfirmationPhone;

public class CallConfirmationPhoneResponse extends BaseResponse {
    @SerializedName("payload")
    @Expose
    private CallConfirmationPhone payload;

    public CallConfirmationPhone getPayload() {
        return payload;
    }
}
