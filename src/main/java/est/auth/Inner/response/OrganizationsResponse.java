/*
 * Status envelope whose payload array maps to an ArrayList of Organization; getPayload returns
 * null, not an empty list, when the payload is missing.
 */
package est.auth.Inner.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import est.auth.Responses.Organization;

import java.util.ArrayList;

public class OrganizationsResponse extends BaseResponse {
    @SerializedName("payload")
    @Expose
    private ArrayList<Organization> payload;

    public ArrayList<Organization> getPayload() {
        return payload;
    }
}
