/*
 * Glide module that sets Glide's preferred bitmap decode format to ARGB_8888, four bytes per pixel
 * with alpha; its registerComponents hook adds nothing.
 */
package est.auth.Media;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Apply options to the builder here.
        builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
        System.out.println("sdfsdfsdfs");
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // register ModelLoaders here.
    }

}
