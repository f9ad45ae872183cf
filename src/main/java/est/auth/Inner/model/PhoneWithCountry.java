/*
 * Pairs a phone number string with its country id, read from JSON by Gson and exposed only through
 * getters.
 */
package est.auth.Inner.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PhoneWithCountry {

    @SerializedName("phone_number")
    @Expose
    private String phoneNumber;

    @SerializedName("country_id")
    @Expose
    private long countryId;

    public String getPhoneNumber() {return phoneNumber;}

    public long getCountryId() {return countryId;}
}
