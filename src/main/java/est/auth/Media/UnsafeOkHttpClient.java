/*
 * Lazily builds one OkHttpClient and hands the same instance to every caller. The first call sets
 * up TLS with a trust manager whose check methods throw nothing, and later calls return the cached
 * client.
 */
package est.auth.Media;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * The HTTP client the media images are loaded with. Like the client of the test servers in
 * RetrofitRequester, it accepts any certificate and host name.
 */
public class UnsafeOkHttpClient {
    /**
     * Null until the first getClient call succeeds; shared by all callers after that.
     */
    private static OkHttpClient client;

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two clients.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            try {
                X509TrustManager trustAll = new X509TrustManager() {
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[]{};
                    }

                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }
                };
                // SSLContext.getInstance and init throw checked exceptions. Any failure is
                // rethrown unchecked before client is assigned, so client stays null and the next
                // call tries again.
                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, new TrustManager[]{trustAll}, new SecureRandom());
                client = new OkHttpClient.Builder()
                        .sslSocketFactory(sslContext.getSocketFactory(), trustAll)
                        .hostnameVerifier((hostname, session) -> true)
                        .build();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return client;
    }
}
