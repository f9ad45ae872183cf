/*
 * Status envelope whose payload key maps to one PersonIdHolder object; the field stays null when
 * the JSON omits it.
 */
package est.auth.Inner.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import est.auth.Inner.model.PersonIdHolder;

public class ItemPayloadResponse extends BaseResponse {
    @SerializedName("payload")
    @Expose
    private PersonIdHolder payload;

    public PersonIdHolder getPayload() {
        return payload;
    }
}
