/*
 * Status envelope whose payload is a FormInfo, so the form URL is read as
 * getPayload().getFormUrl().
 */
package est.auth.Inner.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FormResponse extends BaseResponse {
    @SerializedName("payload")
    @Expose
    private FormInfo payload;

    public FormInfo getPayload() {
        return payload;
    }
}
