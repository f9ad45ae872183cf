/*
 * onKeyPreIme runs before the soft keyboard gets a key, so a back press reaches the listeners even
 * while the keyboard is open and would otherwise take it to close itself. Keys other than back
 * pass straight to EditText. Both listeners are given this view, so one listener can serve several
 * fields.
 */
package est.gui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that hands the back key to its listeners before the soft keyboard sees it: the
 * screen's own (setImeBackListener), which then handles the press instead of the keyboard and the
 * activity, and one more that is only told (setOnImeBackListener).
 */
public class PreImeEditText extends EditText {

    public interface ImeBackListener {
        void onImeBackPressed(PreImeEditText editText);
    }

    /**
     * While this is non-null, both the down and the up of every back press on this field are
     * consumed.
     */
    private ImeBackListener imeBackListener;
    private ImeBackListener onImeBackListener;

    public PreImeEditText(Context context) {
        super(context);
    }

    public PreImeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreImeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImeBackListener(ImeBackListener listener) {
        imeBackListener = listener;
    }

    public void setOnImeBackListener(ImeBackListener listener) {
        onImeBackListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Other keys take the normal pre-IME path unchanged.
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyPreIme(keyCode, event);
        // Told once per press, on release.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            // The screen's listener is called first, then the one that is only told.
            if (imeBackListener != null) imeBackListener.onImeBackPressed(this);
            if (onImeBackListener != null) onImeBackListener.onImeBackPressed(this);
        }
        // The screen's listener handles the press whole: the keyboard and the activity don't get it.
        return imeBackListener != null || super.onKeyPreIme(keyCode, event);
    }
}
