/*
 * Draws a numeric string scaled to fill the view, with the part from the decimal point onward and
 * an optional suffix drawn at half the main size. appendDigit, appendDecimalPoint and deleteDigit
 * edit the stored text like a keypad, keeping it within maxValue and the allowed number of decimal
 * places. Each accepted change, and setText, invalidates the view and then calls every registered
 * OnChangeListener in order. onDraw measures the pieces at a reference size of 1000, derives one
 * scale factor so the content fits 80% of the width and height, and draws the pieces left to right
 * on a shared baseline.
 */
package app.driver.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import est.driver.R;

import java.util.ArrayList;
import java.util.List;

public class NumberTV extends View {
    private String text = "XXXX";
    private String suffix = null;
    // 0 draws the suffix before the value, 1 after it
    private int suffixAlignment = 1;
    private TextPaint paint = new TextPaint();
    private Rect bounds = new Rect();
    private List<OnChangeListener> listeners;
    /**
     * Upper bound that appendDigit enforces on the parsed value; 0 or less turns the check off. It
     * is only set from the layout attributes.
     */
    private final int maxValue;

    /**
     * Digits allowed after the point; 0 makes appendDecimalPoint a no-op and makes appendDigit
     * reject any text that holds a point past its first character.
     */
    public int decimals;

    public NumberTV(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index from the shared styleable and copied into locals, because
        // the array is recycled right after.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberTextAttrs);
        decimals = a.getInt(1, 0);
        maxValue = a.getInt(3, 0);
        int textColor = a.getColor(8, 0);
        int shadowColor = a.getColor(5, 0);
        float x = a.getFloat(6, 0);
        float y = a.getFloat(7, 0);
        a.recycle();

        // This starting size does not last: onDraw resets the paint size for every piece it draws.
        paint.setTextSize(30);
        paint.setColor(textColor);
        paint.setFakeBoldText(true);
        paint.setAntiAlias(true);

        // The value read into y becomes the blur radius and x the vertical offset, with the
        // horizontal offset fixed at 0.
        if(shadowColor != 0)
            paint.setShadowLayer(y, 0, x, shadowColor);
    }

    public void addListener(OnChangeListener listener){
        // The list is created on first use, and duplicates are not filtered, so a listener added
        // twice is called twice.
        if (listeners == null) listeners = new ArrayList<OnChangeListener>();
        listeners.add(listener);
    }

    private void notifyListeners(){
        if(listeners == null) return;
        // Loops by index up to the size read before the loop, so a listener added during a
        // callback is not called in this round.
        int size = listeners.size();
        for (int i = 0; i < size; i++)
            listeners.get(i).onChanged();
    }

    public void setTextColor(int color){
        paint.setColor(color);
        invalidate();
    }

    @Override protected void onMeasure(int width, int height){
        super.onMeasure(width, height);
    }

    @Override protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        String value = this.text;
        String kop = null;
        int i = 0;

        // The text is split at the first point, and the point stays with the tail: "12.5" gives
        // value "12" and kop ".5".
        if(value.contains(".")){
            i = this.text.indexOf('.');
            value = this.text.substring(0, i);
            kop = this.text.substring(i);
        }

        float realWidth = 0;
        float realHeight = 0;
        // Measures at 1000 px as a reference. The kop and suffix widths are halved because they
        // are drawn at half size, and the height comes from the main value alone.
        paint.setTextSize(1000);
        paint.getTextBounds(value, 0, value.length(), bounds);
        realWidth = bounds.right;
        realHeight = Math.abs(bounds.top - bounds.bottom);
        if(kop != null) {
            paint.getTextBounds(kop, 0, kop.length(), bounds);
            realWidth += bounds.right / 2;
        }

        if(suffix != null){
            paint.getTextBounds(suffix, 0, suffix.length(), bounds);
            realWidth += bounds.right / 2;
        }

        float proportion = 1;
        // With w=400, h=100, a reference width of 2000 and a height of 700, hProp=8.75 and
        // wProp=6.25. The larger ratio wins, so the main size becomes 1000/8.75≈114 px and both
        // dimensions stay within 80%.
        float hProp = realHeight/(h * 0.8f);
        float wProp = realWidth/(w * 0.8f);
        proportion = Math.max(hProp, wProp);

        paint.setTextSize(1000 / proportion);

        // Re-measures at the final sizes to get the widths used to advance the x position after
        // each piece.
        paint.getTextBounds(value, 0, value.length(), bounds);
        float valueWidth = bounds.right;
        realWidth = valueWidth;
        realHeight = Math.abs(bounds.top - bounds.bottom);
        // gap is the main value's extent below the baseline. Drawing at h-t-gap puts the bottom of
        // its bounds at h-t and its top at t, which centres it vertically.
        float gap = bounds.bottom;
        float kopWidth = 0;
        if(kop != null) {
            paint.setTextSize(500 / proportion);
            paint.getTextBounds(kop, 0, kop.length(), bounds);
            realWidth += bounds.right;
            kopWidth = bounds.right;
        }

        float suffixWidth = 0;
        if(suffix != null){
            paint.setTextSize(500 / proportion);
            paint.getTextBounds(suffix, 0, suffix.length(), bounds);
            realWidth += bounds.right;
            suffixWidth = bounds.right;
        }

        float l = ((float) w - realWidth) / 2;
        float t = ((float) h - realHeight) / 2;


        if(suffix != null && suffixAlignment == 0){
            paint.setTextSize(500 /proportion);
            canvas.drawText(suffix, l, h - t - (gap), paint);
            l += suffixWidth;
        }

        // The main size is restored here because the leading-suffix branch may have left the paint
        // at half size.
        paint.setTextSize(1000 / proportion);
        canvas.drawText(value, l, h - t - (gap), paint);
        l += valueWidth;

        if(kop != null) {
            paint.setTextSize(500 / proportion);
            canvas.drawText(kop, l, h - t - (gap), paint);
            l += kopWidth;
        }

        if(suffix != null && suffixAlignment == 1){
            paint.setTextSize(500 /proportion);
            canvas.drawText(suffix, l, h - t - (gap), paint);
        }
    }

    /**
     * Builds a candidate string, rejects it if it breaks maxValue or the decimal limit, and
     * commits and notifies only when every check passes.
     */
    public void appendDigit(int num){
        float curVal = 0;
        String newText = this.text;
        try{
            curVal = Float.parseFloat(this.text);
        }catch(Exception ex){}

        // A value of zero with at most one character is replaced instead of extended: "0" plus 5
        // gives "5", not "05", while "0." plus 5 gives "0.5".
        if(curVal == 0 && newText.length() <= 1)
            newText = Integer.toString(num);
        else
            newText = newText + Integer.toString(num);

        float newVal = 0;
        try{
            newVal = Float.parseFloat(newText);
        }catch(Exception ex){}

        // A candidate that cannot be parsed counts as 0 and so always passes this check.
        if(maxValue > 0 && newVal > maxValue)
            return;

        int decimalPosition = newText.indexOf(".");
        if(decimals > 0) {
            // With decimals=2, "12.34" (point at 2, limit 5-2-1=2) is accepted, but "12.345"
            // (limit 3) is rejected. A point at index 0 is never checked.
            if(decimalPosition > 0 && decimalPosition < (newText.length() - decimals - 1)) return;
        }else{
            if(decimalPosition > 0) return;
        }

        this.text = newText;
        invalidate();
        notifyListeners();
    }

    /**
     * Does nothing when decimals is 0 or a point is already present; empty text becomes "0.".
     */
    public void appendDecimalPoint(){
        if(decimals == 0)
            return;

        if(this.text.contains("."))
            return;

        if(this.text.length() == 0)
            this.text = "0.";
        else
            this.text = this.text + ".";

        invalidate();
        notifyListeners();
    }

    /**
     * Removes the last character. A single character becomes "0", so this never empties the text,
     * and empty text is left as it is.
     */
    public void deleteDigit(){
        int len = this.text.length();

        if(len == 0)
            return;

        if(len == 1)
            this.text = "0";
        else
            this.text = this.text.substring(0, len - 1);

        invalidate();
        notifyListeners();
    }

    /**
     * Stores the text without checking maxValue or decimals. It must not be null, because onDraw
     * and the edit methods call String methods on it.
     */
    public void setText(String text){
        this.text = text;
        invalidate();
        notifyListeners();
    }

    public String getText(){
        return this.text;
    }

    public interface OnChangeListener{
        public void onChanged();
    }
}
