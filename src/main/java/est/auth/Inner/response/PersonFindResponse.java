/*
 * Status envelope whose payload key maps to a single PersonFind object, which stays null when the
 * JSON omits it.
 */
package est.auth.Inner.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import est.auth.Responses.PersonFind;

public class PersonFindResponse extends BaseResponse {
    @SerializedName("payload")
    @Expose
    private PersonFind payload;

    public PersonFind getPayload() {
        return payload;
    }
}
