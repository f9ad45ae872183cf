/*
 * Glide module that asks decoders to prefer ARGB_8888 bitmaps and registers no extra components.
 */
package est.driver.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Prefers four bytes per pixel, keeping alpha and full color depth.
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
        System.out.println("sdfsdfsdfs");
    }

    @Override
    public void registerComponents(Context context, Glide registry) {

    }
}
