/*
 * Gson-mapped payload object holding only the form_url string, which is null when that key is
 * missing.
 */
package est.auth.Inner.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FormInfo {
    @SerializedName("form_url")
    @Expose
    private String formUrl;

    public String getFormUrl() {
        return formUrl;
    }
}
