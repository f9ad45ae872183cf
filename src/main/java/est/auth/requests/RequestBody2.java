/*
 * Gson request body with a single key, driver_invite_id.
 */
package est.auth.requests;

import com.google.gson.annotations.SerializedName;


/**
 * Body of POST auth/persons/drivers/register.
 */
public class RequestBody2 {

    /**
     * Lacks Expose, so a Gson built to serialize only exposed fields would leave this key out.
     */
    @SerializedName("driver_invite_id")
    private long driverInviteId;

    public void setDriverInviteId(long driverInviteId) {
        this.driverInviteId = driverInviteId;
    }
}
