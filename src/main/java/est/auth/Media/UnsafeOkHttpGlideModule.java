package est.auth.Media;

import android.content.Context;

import com.bumptech.glide.g_2;
import com.bumptech.glide.h_2;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * This class enables Glide to use a custom instance of OkHttpClient
 */
public class UnsafeOkHttpGlideModule implements com.bumptech.glide.e.a_2 {

    @Override
    public void a(final Context context, g_2 glide) {
        OkHttpClient okHttpClient = UnsafeOkHttpClient.getClient();
        glide.a(com.bumptech.glide.load.c.d.class, InputStream.class,
                new com.bumptech.glide.integration.okhttp3.b_2.a_2(okHttpClient));
    }

    @Override
    public void a(Context context, h_2 glideBuilder) {}
}
