/*
 * Every method has an empty default body; est.gui.listeners.KeyboardListener sends the two
 * code-box calls on to clearDigits and activateStep.
 */
package est.gui.keyboard;

/**
 * Keyboard events for a screen: the soft keyboard's own (from a KeyboardWatcher) and those of a
 * row of one-digit code boxes (from ConfirmCodeEditText: delete in an empty box clears and selects
 * the box before it). A listener overrides the ones it needs.
 */
public interface KeyboardListener {
    default void onKeyboardShowing() {
    }

    default void onKeyboardShown() {
    }

    default void onKeyboardHidden() {
    }

    default void onKeyboardHeightChanged(int height) {
    }

    default void onKeyboardHeightRestored(int height) {
    }

    /**
     * number counts boxes from 1; ConfirmCodeEditText passes its own number minus one.
     */
    default void clearCodeBox(int number) {
    }

    default void selectCodeBox(int number, boolean fromStart) {
    }
}
