/*
 * Builds its hint label in the constructor as grey 11sp text that starts fully transparent, and
 * adds it as a child pinned to the top-start corner. The label is never removed and its visibility
 * never changes; only its alpha is animated, so it keeps its place in the layout even while
 * unseen.
 */
package est.gui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Frame around an input field with a small hint label in its top corner that fades in when a hint
 * is set and out when it is cleared.
 */
public class AnimatedHintLayout extends FrameLayout {

    private final TextView hint;

    public AnimatedHintLayout(Context context) {
        this(context, null);
    }

    public AnimatedHintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        hint = new TextView(context);
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        hint.setTextColor(0xFF9E9E9E);
        hint.setAlpha(0f);
        addView(hint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    public void setHintText(String text) {
        // Null and empty text both count as no hint.
        boolean shown = text != null && text.length() > 0;
        // On clear the old text is kept, so it stays readable while it fades out instead of
        // vanishing at once.
        if (shown) hint.setText(text);
        // A new alpha animation on the label replaces one still running, so quick set and clear
        // calls end at the alpha of the last call.
        hint.animate().alpha(shown ? 1f : 0f).setDuration(200).start();
    }
}
