/*
 * Maps the controller's five GuiCallback events onto listener calls: onShow to onKeyboardShowing,
 * each show step to onKeyboardShown plus the new height, each hide step to
 * onKeyboardHeightRestored, and onHidden to onKeyboardHidden. onHide has no listener call. The
 * suspended flag changes none of these calls; KeyboardBinding reads it.
 */
package est.gui.keyboard;

import android.view.View;

import est.gui.callbacks.GuiCallback;
import est.gui.controller.ActivityUiController;

/**
 * Passes the ActivityUiController's keyboard events on to a KeyboardListener. Suspended, it leaves
 * the bottom view alone, for a screen that has taken that view away. The view and the controller
 * are joined to it by a KeyboardBinding given to ActivityUiController.addBinding.
 */
public class KeyboardWatcher implements GuiCallback {

    /**
     * Must be non-null, since every event calls it without a check.
     */
    private final KeyboardListener listener;
    private boolean suspended;

    public KeyboardWatcher(KeyboardListener listener, View bottomView, ActivityUiController controller) {
        this.listener = listener;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public boolean isSuspended() {
        return suspended;
    }

    @Override
    public void onShow() {
        listener.onKeyboardShowing();
    }

    @Override
    public void onShowStep(int height) {
        // Fired on every show step, so onKeyboardShown can be called many times while the keyboard
        // opens once.
        listener.onKeyboardShown();
        listener.onKeyboardHeightChanged(height);
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onHideStep(int height) {
        listener.onKeyboardHeightRestored(height);
    }

    @Override
    public void onHidden() {
        listener.onKeyboardHidden();
    }
}
