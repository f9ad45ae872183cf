/*
 * Glide module that routes Glide's loading of GlideUrl models into InputStreams through OkHttp,
 * using an OkHttpUrlLoader factory around a new OkHttpClient with default settings; it sets no
 * builder options.
 */
package est.auth.Media;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * This class enables Glide to use a custom instance of OkHttpClient
 */
public class UnsafeOkHttpGlideModule implements com.bumptech.glide.module.GlideModule {

    @Override
    public void registerComponents(final Context context, Glide glide) {
        OkHttpClient okHttpClient = new OkHttpClient();
        glide.register(com.bumptech.glide.load.model.GlideUrl.class, InputStream.class,
                new com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader.Factory(okHttpClient));
    }

    @Override
    public void applyOptions(Context context, GlideBuilder glideBuilder) {}
}
