package est.gui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that reports the back key before the soft keyboard handles it.
 */
public class PreImeEditText extends EditText {

    public interface ImeBackListener {
        void onImeBackPressed(PreImeEditText editText);
    }

    private ImeBackListener imeBackListener;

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
        imeBackListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Reported once per press, on the key's release.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && imeBackListener != null) {
            imeBackListener.onImeBackPressed(this);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
