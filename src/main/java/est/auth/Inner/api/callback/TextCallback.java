/*
 * Callback contract with an argument-free success signal, and a separate method that receives
 * text.
 */
package est.auth.Inner.api.callback;

public interface TextCallback {
    void onSuccess();

    void onTextReceived(String text);
}
