package est.auth.requests;


/**
 * Body of POST auth/persons/drivers/register.
 */
public class RequestBody2 {
}
