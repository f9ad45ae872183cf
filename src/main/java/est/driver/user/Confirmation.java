/*
 * Holds one unsynchronized flag: callers set it true directly, and reset puts it back to false.
 */
package est.driver.user;

/**
 * The add-services choice waiting for the server: set when the driver sends a choice, cleared when
 * the server's add-services list arrives (message 26).
 */
public class Confirmation {
    public boolean pending = false;

    public void reset() {
        pending = false;
    }
}
