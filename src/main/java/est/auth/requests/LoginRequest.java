package est.auth.requests;


/**
 * Body of POST auth/users/registration.
 */
public class LoginRequest {
}
