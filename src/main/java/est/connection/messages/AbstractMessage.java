package est.connection.messages;

/**
 * A message read from the server whose fields are filled in its parse hooks.
 */
public abstract class AbstractMessage extends ApiRequest {
}
