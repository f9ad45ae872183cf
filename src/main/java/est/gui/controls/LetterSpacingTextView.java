/*
 * Converts the dp value to ems by dividing its pixel size by the current text size, so the text
 * size has to be set first; a later text size change keeps the old ems and so scales the gap.
 */
package est.gui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose letter spacing is given in dp (a card number's wide gaps) rather than in ems.
 */
public class LetterSpacingTextView extends TextView {

    public LetterSpacingTextView(Context context) {
        super(context);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setLetterSpacing(float spacing) {
        float textSize = getTextSize();
        // 4 dp at density 2 with 16 px text gives 8 / 16 = 0.5 em; a text size of zero gives no
        // spacing.
        super.setLetterSpacing(textSize > 0 ? spacing * getResources().getDisplayMetrics().density / textSize : 0);
    }
}
