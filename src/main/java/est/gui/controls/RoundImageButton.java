/*
 * onDraw paints everything in layers around the centre of the shorter side: an optional fill
 * circle, the image clipped to the same inner circle, the border ring, and last the highlight
 * veil, which covers the ring too. The setters only store their value and invalidate. Colours are
 * looked up against the drawable state at draw time, so state colours in the lists apply on the
 * next redraw. The highlight comes only from setHighlighted, not from the view's pressed state.
 */
package est.gui.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round button: its image is cut to a circle inside a border ring; highlighted (while pressed) a
 * light veil covers it.
 */
public class RoundImageButton extends View {

    private Drawable image;
    private boolean highlighted;
    /**
     * White by default, so a ring is drawn even if setBorderColor is never called.
     */
    private ColorStateList borderColor = ColorStateList.valueOf(Color.WHITE);
    /**
     * Null skips the fill layer.
     */
    private ColorStateList fillColor;
    /**
     * 2 dp in whole pixels, fixed at construction; at density 2.625 it is round(5.25) = 5.
     */
    private final int borderThickness;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();

    public RoundImageButton(Context context) {
        this(context, null);
    }

    public RoundImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderThickness = Math.round(2 * getResources().getDisplayMetrics().density);
    }

    public void setBackgroundImage(Drawable image) {
        this.image = image;
        invalidate();
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        invalidate();
    }

    /** Fills the circle inside the ring, under the image (a placeholder while there is none). */
    public void setBackgroundColor(ColorStateList fillColor) {
        this.fillColor = fillColor;
        invalidate();
    }

    public void setBorderColor(ColorStateList borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public int getBorderThickness() {
        return borderThickness;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        // The inner radius leaves room for the ring; when it is zero or less, the fill and the
        // image are skipped and only the ring is drawn.
        float inner = radius - borderThickness;
        if (fillColor != null && inner > 0) {
            paint.setStyle(Paint.Style.FILL);
            // Transparent when no state in the list matches.
            paint.setColor(fillColor.getColorForState(getDrawableState(), Color.TRANSPARENT));
            canvas.drawCircle(cx, cy, inner, paint);
        }
        if (image != null && inner > 0) {
            // save and restore confine the circular clip to the image, so the ring and the veil
            // are not clipped.
            canvas.save();
            clip.reset();
            clip.addCircle(cx, cy, inner, Path.Direction.CW);
            canvas.clipPath(clip);
            // Bounds are the square around the inner circle, so the image is drawn to fill that
            // square.
            image.setBounds((int) (cx - inner), (int) (cy - inner), (int) (cx + inner), (int) (cy + inner));
            image.draw(canvas);
            canvas.restore();
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderThickness);
        paint.setColor(borderColor.getColorForState(getDrawableState(), Color.WHITE));
        // A stroke is centred on its path, so a radius of radius - border / 2 keeps the whole ring
        // inside the view, with its inner edge at inner.
        canvas.drawCircle(cx, cy, radius - borderThickness / 2f, paint);
        if (highlighted) {
            paint.setStyle(Paint.Style.FILL);
            // Translucent white laid over the whole circle, ring included.
            paint.setColor(0x55FFFFFF);
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
