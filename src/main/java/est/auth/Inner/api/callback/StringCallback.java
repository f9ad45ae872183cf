/*
 * Callback contract with an argument-free success signal, and a separate method that receives a
 * string.
 */
package est.auth.Inner.api.callback;

public interface StringCallback {
    void onSuccess();

    void onStringReceived(final String field);
}
