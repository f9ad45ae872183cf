/*
 * Status envelope whose payload key maps to a single PhoneWithCountry object, which stays null
 * when the JSON omits it.
 */
package est.auth.Inner.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import est.auth.Inner.model.PhoneWithCountry;

public class ResultPayloadResponse extends BaseResponse {
    @SerializedName("payload")
    @Expose
    private PhoneWithCountry payload;

    public PhoneWithCountry getPayload() {
        return payload;
    }
}
