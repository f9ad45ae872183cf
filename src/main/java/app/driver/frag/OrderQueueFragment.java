/*
 * Holds one static flag, which lives as long as the process does.
 */
package app.driver.frag;

/**
 * Only ESTActivity.resetStaticFlags names this screen: it clears the flag when the activity
 * finishes.
 */
public class OrderQueueFragment {
    public static boolean isActive = false;
}
