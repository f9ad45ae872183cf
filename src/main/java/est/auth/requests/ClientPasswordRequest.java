package est.auth.requests;


/**
 * Body of PUT auth/persons/profile/client (the passenger form; not sent by this app).
 */
public class ClientPasswordRequest {
}
