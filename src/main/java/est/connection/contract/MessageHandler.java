/*
 * Receives the decoded payload text, split by direction into onAnswer and onRequest.
 */
package est.connection.contract;

/**
 * Receives the text of incoming packets: answers (type 20) and server requests (type 10).
 */
public interface MessageHandler {
    void onAnswer(String message);

    void onRequest(String message);
}
