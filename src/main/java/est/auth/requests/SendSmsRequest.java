/*
 * Gson request body with a phone to send a code to and an integer type.
 */
package est.auth.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of POST auth/persons/phones/confirm/sms/request: the phone to send a code to and the confirmation context.
 */
public class SendSmsRequest {

    @SerializedName("phone")
    @Expose
    private String phone;

    /**
     * A primitive int, written as 0 when setType is never called.
     */
    @SerializedName("type")
    @Expose
    private int type;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setType(int type) {
        this.type = type;
    }
}
