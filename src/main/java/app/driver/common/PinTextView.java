/*
 * Collects a digit string of at most maxLength characters in the TextView's own text, which is its
 * only state. appendDigit and deleteLast edit that text and refit it at once, and setTextEx sets
 * text and defers fitting to the message queue. fitText lowers the text size from maxTextSize
 * until the text width is below the view's width, or the parent's width minus an offset.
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

public class PinTextView extends TextView {
    public int minTextSize;
    public int maxTextSize;
    /**
     * Defaults to 0 when the attribute is absent, and then appendDigit refuses every digit.
     */
    public int maxLength;

    public int parentOffset = -1;

    public PinTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    static Rect bounds = new Rect();

    public void fitText() {
        if (maxTextSize == 0 || minTextSize == 0)
            return;

        int width = getWidth();
        // At -1 the view uses its own width. A missing or non-View parent also falls back to the
        // view's own width.
        if(parentOffset >= 0){
            try {
                View parentView = (View) getParent();
                width = parentView.getWidth() - parentOffset;
            }catch (Exception ex){

            }
        }


        TextPaint textPaint = getPaint();
        String text = getText().toString();
        int targetWidth = width;

        int textLength = text.length();

        // Each step applies the size in scaled pixels before measuring. The first size that fits
        // is kept; otherwise the loop ends with minTextSize applied.
        for (int textSize = maxTextSize; textSize >= minTextSize; textSize--) {
            setTextSize(textSize);
            textPaint.getTextBounds(text, 0, textLength, bounds);
            int curWidth = bounds.right + 8; //у мн лишние 8 px
            if(targetWidth > curWidth)
            {
                return;
            }
        }
    }

    public void setTextEx(CharSequence text){
        setText(text);
        post(new Runnable() {

            @Override
            public void run() {
                fitText();
            }
        });
    }

    public void appendDigit(int num){
        String text = getText().toString();
        if(text.length() >= maxLength)
            return;

        setText(text + num);
        fitText();
    }

    /**
     * Empty text is left unchanged; otherwise the last character is dropped and the text is
     * refitted.
     */
    public void deleteLast(){
        String text = getText().toString();
        int len = text.length();
        if(len == 0)
            return;

        if(len == 1)
            setText("");
        else
            setText(text.substring(0, len - 1));

        fitText();
    }

    public PinTextView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.NumberTextAttrs);
        minTextSize = a.getInt(4, 0);
        maxTextSize = a.getInt(2, 0);
        maxLength = a.getInt(3, 0);
        parentOffset = a.getInt(0, -1);
        a.recycle();
    }
}
