/*
 * Gson request body that names a device by its device id and its IMEI, both set through setters.
 */
package est.auth.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of POST auth/persons/profile/driver/phone: the device that asks for its phone.
 */
public class DriverPhoneRequest {

    @SerializedName("device_id")
    @Expose
    private String deviceId;

    /**
     * Under Gson's default settings either value left null is omitted from the JSON.
     */
    @SerializedName("imei")
    @Expose
    private String imei;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
