/*
 * Callback told of a result, either bare or with a message string.
 */
package est.driver.utils;

public interface ActionListener {
    void onResult();
    void onResultMessage(String result);
}
