/*
 * Of these two, EventBuilder's callback calls only hideKeyboard, once the keyboard is gone.
 */
package est.gui.keyboard;

/**
 * A screen that can close the soft keyboard and its search panel.
 */
public interface KeyboardListener2 {
    void hideKeyboard();

    void hideSearchPanel();
}
