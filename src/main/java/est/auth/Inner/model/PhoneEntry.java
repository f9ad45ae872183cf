/*
 * One phone of a person as parsed by Gson: the number, default and verified flags and a country
 * id, exposed only through getters; missing keys leave false or 0.
 */
package est.auth.Inner.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PhoneEntry {

    @SerializedName("phone_number")
    @Expose
    private String phoneNumber;

    @SerializedName("is_default")
    @Expose
    private boolean isDefault;

    @SerializedName("is_verified")
    @Expose
    private boolean isVerified;

    @SerializedName("country_id")
    @Expose
    private long countryId;

    public String getPhoneNumber() {return phoneNumber;}

    public boolean isDefault() {return isDefault;}

    public boolean isVerified() {return isVerified;}

    public long getCountryId() {return countryId;}
}
