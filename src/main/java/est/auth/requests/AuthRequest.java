package est.auth.requests;


/**
 * An authorization request; AuthSession.sendAuthRequest takes it.
 */
public class AuthRequest {
}
