/*
 * Gson request body holding refresh-token, push-token and app-type strings, each written under its
 * snake_case key; the @Expose marks keep the fields in the output when Gson is set to exclude
 * unmarked fields.
 */
package est.auth.Inner.cache;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushTokenRequest {
    @Expose
    @SerializedName("refresh_token")
    private String refreshToken;

    @Expose
    @SerializedName("app_type")
    private String appType;

    @Expose
    @SerializedName("push_token")
    private String pushToken;

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }
}
