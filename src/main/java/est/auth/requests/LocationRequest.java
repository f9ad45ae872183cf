package est.auth.requests;


/**
 * Body of PUT auth/persons/profile/driver, which sets the password by device id and IMEI.
 */
public class LocationRequest {
}
