/*
 * Status envelope whose payload key maps to a PersonResponse object, which stays null when absent
 * from the JSON.
 */
package est.auth.Inner.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import est.auth.Inner.model.PersonResponse;

public class ObjectPayloadResponse extends BaseResponse {
    @SerializedName("payload")
    @Expose
    private PersonResponse payload;

    public PersonResponse getPayload() {
        return payload;
    }
}
