/*
 * A single callback through which integer link status codes reach a listener.
 */
package est.connection.contract;

/**
 * Receives link status codes: 0 connected, 1 lost, 2 could not connect (3 is a framing error, taken
 * as lost).
 */
public interface ConnectionListener {
    void onStatus(int code);
}
