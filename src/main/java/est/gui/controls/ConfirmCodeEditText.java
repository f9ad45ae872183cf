/*
 * Both routes of a delete in an empty box end in onKeyDown. A hardware key arrives there directly,
 * and the wrapped input connection turns a soft keyboard's one-character backward delete into the
 * same key event. onKeyDown then asks the listener to clear box number - 1 and select it, and
 * consumes the key. Until setKeyboardListener is called, number is 0 and the listener null, so the
 * box acts as a plain EditText.
 */
package est.gui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import est.gui.keyboard.KeyboardListener;

/**
 * One box of a row of one-digit code boxes. Delete in an empty box clears the box before it and
 * selects it, through the listener given with this box's number (1 is the first).
 */
public class ConfirmCodeEditText extends EditText {

    /**
     * Position in the row, counted from 1; the first box has no box before it, so a delete there
     * goes on to EditText.
     */
    private int number;
    private KeyboardListener listener;

    public ConfirmCodeEditText(Context context) {
        super(context);
    }

    public ConfirmCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfirmCodeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setKeyboardListener(int number, KeyboardListener listener) {
        this.number = number;
        this.listener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only when this box is empty; a box that has text first loses it through the normal
        // delete.
        if (keyCode == KeyEvent.KEYCODE_DEL && getText().length() == 0 && listener != null && number > 1) {
            listener.clearCodeBox(number - 1);
            // The previous box is cleared before it is selected, so it is already empty when it
            // gains focus.
            listener.selectCodeBox(number - 1, false);
            // Returning true keeps EditText from also handling the key.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Soft keyboards delete through the input connection, which does nothing in an empty box; that
     * delete is turned into the key press above.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // A null connection is passed back unwrapped.
        if (connection == null) return null;
        // Wraps the real connection; every call except this delete is forwarded unchanged.
        return new InputConnectionWrapper(connection, true) {
            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Only the exact one-character backward delete in an empty box is converted; all
                // other deletes pass through.
                if (getText().length() == 0 && beforeLength == 1 && afterLength == 0) {
                    // sendKeyEvent delivers this key press to the view, where onKeyDown handles
                    // it.
                    return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }
}
