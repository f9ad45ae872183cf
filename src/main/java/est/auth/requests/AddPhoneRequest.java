/*
 * Gson request body with a phone, a country id and an integer type, each set through its own
 * setter and written under its snake_case key.
 */
package est.auth.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of PUT auth/persons/phones: the phone to add, its country and the confirmation context.
 */
public class AddPhoneRequest {

    @SerializedName("phone")
    @Expose
    private String phone;

    @SerializedName("country_id")
    @Expose
    private long countryId;

    /**
     * A primitive int, so a request whose setType was never called sends 0.
     */
    @SerializedName("type")
    @Expose
    private int type;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCountryId(long countryId) {
        this.countryId = countryId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
