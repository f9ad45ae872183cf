/*
 * Shows a phone number built from a prefix and up to ten stored digits, as "+", the prefix, a
 * space, then the digits with no separators. appendDigit, removeDigit and setPrefix change that
 * state, rebuild the text and refit it. fitText lowers the text size from maxTextSize until the
 * text is narrower than the view, or than its parent minus an offset.
 */
package app.driver.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import est.driver.R;

public class PhoneTextView extends TextView {
    public int minTextSize;
    public int maxTextSize;

    public int parentOffset = -1;

    /**
     * Only the first digitCount entries count. removeDigit just lowers the count, so a removed
     * value stays until it is overwritten.
     */
    public int digits[] = new int[10];
    public int digitCount = 0;
    public String prefix = "7";

    public PhoneTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    static Rect bounds = new Rect();

    public void fitText() {
        // If either limit is 0, fitting is turned off.
        if (maxTextSize == 0 || minTextSize == 0)
            return;

        int width = getWidth();
        if (parentOffset >= 0) {
            try {
                View parentView = (View) getParent();
                width = parentView.getWidth() - parentOffset;
            } catch (Exception ex) {
            }
        }

        TextPaint textPaint = getPaint();
        CharSequence text = getText();
        // Spanned or other non-String text is not fitted.
        if (!(text instanceof String))
            return;

        String s = (String) text;
        int targetWidth = width;

        int textLength = s.length();

        // setTextSize(float) uses scaled-pixel units and updates the paint measured next. If no
        // size fits, the loop ends with minTextSize already applied.
        for (int textSize = maxTextSize; textSize >= minTextSize; textSize--) {
            setTextSize(textSize);
            textPaint.getTextBounds(s, 0, textLength, bounds);
            int curWidth = bounds.right + 8; //у мн лишние 8 px
            if (targetWidth > curWidth)
            {
                return;
            }
        }
    }

    public void setTextEx(CharSequence text) {
        setText(text);
        // Fitting is posted to the view's message queue so it runs later, when layout may have
        // given the view a width.
        post(new Runnable() {

            @Override
            public void run() {
                fitText();
            }
        });
    }

    public void appendDigit(int num){
        // Once ten digits are stored, further digits are ignored without notice.
        if(digitCount >= digits.length)
            return;

        digits[digitCount] = num;
        digitCount++;
        setText(buildDisplayText());
        fitText();
    }

    public void setPrefix(String pref) {
        prefix = pref;
        setText(buildDisplayText());
        fitText();
    }

    /**
     * With prefix "7" and digits 9, 1, 2 the result is "+7 912"; with no digits it is "+7 ".
     */
    String buildDisplayText() {
        String text = "+" + prefix + " ";

        if(digitCount == 0 )
            return text;

        for(int i = 0; i < digitCount; i++)
            text += digits[i];

        return text;
    }

    public void removeDigit(){
        if(digitCount == 0)
            return;

        digitCount--;
        setText(buildDisplayText());
        fitText();
    }

    public PhoneTextView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.NumberTextAttrs);
        minTextSize = a.getInt(4, 0);
        maxTextSize = a.getInt(2, 0);
        parentOffset = a.getInt(0, -1);
        a.recycle();

        // Shows the prefix-only text at construction and schedules the first fit.
        digitCount = 0;
        setTextEx(buildDisplayText());
    }
}
