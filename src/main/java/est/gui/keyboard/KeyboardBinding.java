/*
 * Wraps a KeyboardWatcher for the controller. Show and hidden events change the view first and
 * then reach the watcher, while step and hide events go straight through. isSuspended is read at
 * each event, so suspending between show and hidden leaves the view GONE until a later hidden
 * arrives while not suspended.
 */
package est.gui.keyboard;

import android.view.View;

import est.gui.callbacks.GuiCallback;

/**
 * Hides a bottom view (a button) while the keyboard is open and shows it again once the keyboard
 * is gone, unless the watcher is suspended; passes each event on to the watcher.
 */
public class KeyboardBinding implements GuiCallback {

    private final KeyboardWatcher watcher;
    private final View view;

    public KeyboardBinding(KeyboardWatcher watcher, View view) {
        this.watcher = watcher;
        this.view = view;
    }

    @Override
    public void onShow() {
        // GONE rather than INVISIBLE, so the layout gets the view's space back.
        if (!watcher.isSuspended()) view.setVisibility(View.GONE);
        watcher.onShow();
    }

    @Override
    public void onShowStep(int height) {
        watcher.onShowStep(height);
    }

    @Override
    public void onHide() {
        watcher.onHide();
    }

    @Override
    public void onHideStep(int height) {
        watcher.onHideStep(height);
    }

    @Override
    public void onHidden() {
        if (!watcher.isSuspended()) view.setVisibility(View.VISIBLE);
        watcher.onHidden();
    }
}
