/*
 * Can draw its text twice, first in shadeColor shifted one pixel down by extra top padding and
 * then in originalColor on top, giving a hard drop shadow. The flag and colors come from layout
 * attributes matched by name, or from the three setters, each of which requests a redraw.
 */
package app.driver.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class ShadedTextView extends TextView {

    boolean shaded;
    int shadeColor;
    int originalColor;

    public ShadedTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ShadedTextView(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
        // The current color is the default, replaced below if a textColor attribute is present.
        originalColor = getCurrentTextColor();

        // Asks for the attribute set's own ids in its own order, so TypedArray index i matches
        // attribute i and names can be compared. attributeSet must not be null here.
        int[] intArray = new int[attributeSet.getAttributeCount()];
        for (int i = 0; i < attributeSet.getAttributeCount(); i++) {
            intArray[i] = attributeSet.getAttributeNameResource(i);
        }

        TypedArray a = context.obtainStyledAttributes(attributeSet, intArray, style, 0);
        for(int i = 0; i < attributeSet.getAttributeCount(); i++)
        {
            // Nameless attributes are skipped; colors default to -1 when unreadable.
            if(attributeSet.getAttributeName(i) == null){

            }else if(attributeSet.getAttributeName(i).equals("shaded"))
                shaded = a.getBoolean(i, false);
            else if(attributeSet.getAttributeName(i).equals("shadeColor"))
                shadeColor = a.getColor(i, -1);
            else if(attributeSet.getAttributeName(i).equals("textColor"))
                originalColor = a.getColor(i, -1);
        }

        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(shaded){
            TextPaint tp = getPaint();
            // Clears the shader and shadow layer so both passes draw flat color; the paint keeps
            // them cleared afterwards.
            tp.setShader(null);
            tp.setShadowLayer(0, 0, 0, 0);

            setTextColor(shadeColor);
            int bottom = getPaddingBottom();
            int top = getPaddingTop();
            int right = getPaddingRight();
            int left = getPaddingLeft();
            // One extra pixel of top padding moves the shade pass down; the padding is restored
            // before the main pass.
            setPadding(left, top + 1, right, bottom);
            super.onDraw(canvas);

            setTextColor(originalColor);
            setPadding(left, top, right, bottom);

            super.onDraw(canvas);
        }else {
            // The original color is applied again on every draw, so a color set directly on the
            // view is replaced here.
            setTextColor(originalColor);
            super.onDraw(canvas);
        }
    }

    public void setShade(boolean shd){
        shaded = shd;
        this.invalidate();
    }

    public void setShadeColor(int clr){
        shadeColor = clr;
        this.invalidate();
    }

    public void setOriginalColor(int clr){
        originalColor = clr;
        this.invalidate();
    }

    @Override protected void onMeasure(int width, int height){
        super.onMeasure(width, height);
    }
}
