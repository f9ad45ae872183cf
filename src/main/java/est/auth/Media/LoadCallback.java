package est.auth.Media;

/**
 * Callback handed an Author result, with a separate onFinished signal.
 */
public interface LoadCallback {
    void onResult(Author author);
    void onFinished();
}
