/*
 * Declares a single callback with no arguments and no result, run for its side effects.
 */
package app.driver.common;

public interface Action {
    void run();
}
