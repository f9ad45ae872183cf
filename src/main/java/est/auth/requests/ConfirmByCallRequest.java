/*
 * Gson request body with a phone string and a country id.
 */
package est.auth.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of POST auth/persons/phones/confirm/call/request.
 */
public class ConfirmByCallRequest {

    @SerializedName("phone")
    @Expose
    private String phone;

    /**
     * A primitive long, so when setCountryId is never called the body sends 0.
     */
    @SerializedName("country_id")
    @Expose
    private long countryId;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCountryId(long countryId) {
        this.countryId = countryId;
    }
}
