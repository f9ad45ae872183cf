/*
 * Status envelope whose payload is a JSON array mapped to a List of CheckDetails; the list stays
 * null if the payload is absent.
 */
package est.auth.Inner.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import est.auth.Responses.Check.CheckDetails;

import java.util.List;

public class CheckDetailsResponse extends BaseResponse {

    @SerializedName("payload")
    @Expose
    private List<CheckDetails> payload = null;

    public List<CheckDetails> getPayload() {
        return payload;
    }
}
