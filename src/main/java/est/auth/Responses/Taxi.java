package est.auth.Responses;


/**
 * A taxi service in the list of GET taxi services.
 */
public class Taxi {
}
