/*
 * Callback contract made of three argument-free notifications: onStart, onPause and onStop.
 */
package est.auth.Inner.api.callback;

public interface LifecycleCallback {
    void onStart();

    void onPause();

    void onStop();
}
