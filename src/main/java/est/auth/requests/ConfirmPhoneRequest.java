/*
 * Gson request body pairing a phone with a code. Both are strings, so a code with leading zeros is
 * sent exactly as typed.
 */
package est.auth.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of POST auth/persons/phones/confirm/sms: the phone and the code it received.
 */
public class ConfirmPhoneRequest {

    @SerializedName("phone")
    @Expose
    private String phone;

    @SerializedName("code")
    @Expose
    private String code;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
