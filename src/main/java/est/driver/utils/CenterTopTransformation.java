/*
 * Scales a bitmap for Glide so it covers the requested size and crops whatever overflows on one
 * axis, with two fractional offsets placing the kept window. transform takes a target bitmap from
 * Glide's pool, centerTopCrop draws the scaled source into it through a matrix, and a pooled
 * bitmap left unused goes back to the pool or is recycled.
 */
package est.driver.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

public class CenterTopTransformation extends BitmapTransformation {

    private float offsetX = 0.5f; // default to 0.5, can take any value
    private float offsetY = 0.5f;

    public CenterTopTransformation(Context context, float offsetX, float offsetY) {
        super(context);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap bitmap = pool.get(outWidth, outHeight,
                toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888);
        Bitmap result = centerTopCrop(bitmap, toTransform, outWidth, outHeight, offsetX, offsetY);
        // When the source already has the output size, centerTopCrop returns it unchanged, so the
        // pooled bitmap is handed back, or recycled if the pool refuses it.
        if (bitmap != null && bitmap != result && !pool.put(bitmap)) {
            bitmap.recycle();
        }
        return result;
    }

    @Override
    public String getId() {
        // Both offsets are part of the id, so instances with different offsets are kept apart.
        return "CenterTopTransformation.com.bumptech.glide.load.resource.bitmap.x:" + offsetX + ".y:" + offsetY;
    }

    private static Bitmap centerTopCrop(Bitmap recycled, Bitmap toCrop, int width, int height, float offsetX, float offsetY) {
        if (toCrop == null) {
            return null;
        } else if (toCrop.getWidth() == width && toCrop.getHeight() == height) {
            return toCrop;
        } else {
            Matrix m = new Matrix();
            float scale;
            float dx = 0;
            float dy = 0;
            // Cross-multiplying compares aspect ratios without division. Example: a 200x100 source
            // into 100x100 is wider, so scale = 100/100 = 1 and dx = (100 - 200) * 0.5 = -50,
            // keeping the middle columns; offset 0 keeps the left edge and 1 the right.
            if (toCrop.getWidth() * height > width * toCrop.getHeight()) {
                scale = (float) height / (float) toCrop.getHeight();
                dx = (width - toCrop.getWidth() * scale) * offsetX;
            } else {
                scale = (float) width / (float) toCrop.getWidth();
                dy = (height - toCrop.getHeight() * scale) * offsetY;
            }

            m.setScale(scale, scale);
            // Adding 0.5 and casting truncates toward zero, so dx -50 becomes a shift of -49.
            m.postTranslate((int) (dx + 0.5F), (int) (dy + 0.5F));
            Bitmap result = recycled;
            if (recycled == null) {
                result = Bitmap.createBitmap(width, height, getConfigOrDefault(toCrop));
            }

            TransformationUtils.setAlpha(toCrop, result);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(6);
            canvas.drawBitmap(toCrop, m, paint);
            return result;
        }
    }

    private static Bitmap.Config getConfigOrDefault(Bitmap bitmap) {
        return bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
    }

}
