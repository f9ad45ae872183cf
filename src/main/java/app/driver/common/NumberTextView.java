/*
 * Resizes a TextView's font so its text fits inside its own bounds, or inside its parent's minus
 * an inset. It can also split a decimal value so the part from the point onward shows in a second,
 * linked NumberTextView at half the size. setKopContainer links that second view, setTextEx splits
 * and distributes the text and then fits it, and getTextEx joins the two parts again. fitText
 * tries sizes from maxTextSize down to minTextSize and applies the first that fits, and onMeasure
 * keeps retrying it until a real size was available.
 */
package app.driver.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import est.driver.R;

public class NumberTextView extends TextView {
    public int minTextSize;
    public int maxTextSize;
    /**
     * At -1 the view measures against its own size. At 0 or more it uses the parent's width and
     * height, each minus this many pixels.
     */
    public int parentInset = -1;
    public int leftOffset;
    public int rightOffset;

    public String kop = null;
    NumberTextView kopContainer = null;
    public boolean padKopeyki = false;
    /**
     * Stays false until fitText has run with a positive size, or with fitting turned off, so
     * onMeasure knows to retry.
     */
    boolean sizeFitted = false;

    public NumberTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Shared by all instances as scratch space, so its contents are only meaningful right after a
     * getTextBounds call.
     */
    static Rect bounds = new Rect();

    public void fitText() {
        // If either limit is 0, fitting is turned off and the view is marked fitted so onMeasure
        // stops retrying.
        if(maxTextSize == 0 || minTextSize == 0)
        {
            sizeFitted = true;
            return;
        }

        int width = getWidth();

        int height = getHeight();

        // If the parent is missing or is not a View, the exception is swallowed and the view's own
        // size is kept.
        if(parentInset >= 0){
            try {
                View parentView = (View) getParent();
                width = parentView.getWidth() - parentInset;
                height = parentView.getHeight() - parentInset;
            }catch(Exception ex){}
        }

        // Before layout both sizes are 0; sizeFitted stays false so the next onMeasure tries
        // again.
        if(width <= 0 || height <= 0) {
            sizeFitted = false;
            return;
        }
        else sizeFitted = true;

        // Works on a copy so the trial sizes do not touch the view's own paint until a size is
        // chosen.
        TextPaint textPaint = new TextPaint(getPaint());
        // The text must be a plain String; any other CharSequence makes this cast throw.
        String text = (String) getText();
        int targetWidth = width;
        int targetHeight = height;

        int textLength = text.length();

        for(int textSize = maxTextSize; textSize >= minTextSize; textSize--){
            int kopTextSize = 0;
            // The kop width is measured with the linked view's paint at half the trial size and
            // added to the main width.
            if(kop != null) {
                TextPaint kopPaint = new TextPaint(kopContainer.getPaint());
                kopPaint.setTextSize(textSize / 2);
                kopPaint.getTextBounds(kop, 0, kop.length(), bounds);
                kopTextSize = bounds.right;
            }
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(text, 0, textLength, bounds);
            // For a 300 px target, size 60 with a 250 px value and a 30 px kop gives 288 and fits;
            // the comparison below is strict.
            int curWidth = bounds.right + kopTextSize + 8; //у мн лишние 8 px

            // Height is taken from a fixed two-character sample, so it depends on the size alone
            // and not on which digits are shown.
            textPaint.getTextBounds("Йу", 0, 2, bounds);
            int curHeight = Math.abs(bounds.bottom - bounds.top) + 10; //due for margins

            if(targetWidth > curWidth && targetHeight > curHeight)
            {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                if(kop != null) {
                    kopContainer.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize / 2);
                }
                return;
            }
         }
        // When no size fits, the minimum is used, and the linked kop view keeps its previous size.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
    }

    public void setTextEx(CharSequence text){
        String stringEx = text + "";
       	// Splits at the first point. Unless padKopeyki is set, a one-digit tail is padded ("125.5"
       	// shows "125" and ".50") and a three-digit tail is cut (".567" becomes ".56"). Other
       	// lengths are kept as they are.
       	if(kopContainer != null && stringEx.contains(".")){
            int i = stringEx.indexOf('.');
            kop = stringEx.substring(i);
            if(!padKopeyki){
                if(kop.length() == 2) kop += "0";
                else if(kop.length() == 4) kop = kop.substring(0, 3);
            }

            setText(stringEx.substring(0, i));
       		kopContainer.setText(kop);
       	}else {
            // Without a linked view or a point, the whole text goes here and any old kop is
            // cleared from both fields.
            setText(text);
            kop = null;
            if(kopContainer != null) kopContainer.setText("");
        }
       	fitText();
    }

    @Override protected void onMeasure(int width, int height){
        if(!sizeFitted)
            fitText();
        super.onMeasure(width, height);
    }

    public NumberTextView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.NumberTextAttrs);
        leftOffset = a.getInt(1, 0);
        minTextSize = a.getInt(4, 0);
        maxTextSize = a.getInt(2, 0);
        rightOffset = a.getInt(3, 0);
        parentInset = a.getInt(0, -1);
        a.recycle();
    }

    public String getTextEx(){
       	// Rejoins the parts in their adjusted form, so "125.5" comes back as "125.50".
       	if(kopContainer != null && kop != null)
       		return ((String)getText()) + kop;

       	return ((String)getText());

    }

    public void setKopContainer(NumberTextView kopContainer){
        this.kopContainer = kopContainer;
    }
}
