package est.auth.Responses;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A taxi organization the driver works for (GET auth/persons/drivers/organizations), with the dispatch addresses the app connects to.
 */
public class Organization {

    @SerializedName("organization_id")
    @Expose
    private long id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("profile_id")
    @Expose
    private Long profileId;

    @SerializedName("driver_id")
    @Expose
    private Long driverId;

    @SerializedName("addresses")
    @Expose
    private List<Address> addresses;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getProfileId() {
        return profileId;
    }

    public Long getDriverId() {
        return driverId;
    }

    public List<Address> getAddresses() {
        return addresses;
    }
}
