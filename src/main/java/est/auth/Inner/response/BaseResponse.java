/*
 * Gson-mapped envelope holding the numeric status and the message string; the payload-carrying
 * response classes extend it and add a typed payload field.
 */
package est.auth.Inner.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseResponse {
    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("message")
    @Expose
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
