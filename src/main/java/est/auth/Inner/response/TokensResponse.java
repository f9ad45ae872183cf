/*
 * Status envelope whose payload key maps to a Tokens object, which is null when the JSON omits it.
 */
package est.auth.Inner.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import est.auth.Inner.model.Tokens;

public class TokensResponse extends BaseResponse {
    @SerializedName("payload")
    @Expose
    private Tokens payload;

    public Tokens getPayload() {
        return payload;
    }
}
