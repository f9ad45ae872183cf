package est.auth.requests;


/**
 * Body of POST auth/persons/profile/client/phone (the passenger form; this app sends the driver form).
 */
public class ClientPhoneRequest {
}
