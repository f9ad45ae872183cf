/*
 * Callback contract with three outcomes: argument-free success, a received string, or
 * cancellation.
 */
package est.auth.Inner.api.callback;

public interface StringEventCallback {
    void onSuccess();

    void onStringReceived(final String field);

    void onCancelled();
}
