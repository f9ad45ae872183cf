/*
 * Only https urls are taken over. The content type header supplies the mime type and charset for
 * the response, and the body stream is handed over unread. The nested factory wraps the factory of
 * a TLS 1.2 context and restricts every socket it creates to TLS 1.2. The constructor ignores both
 * of its arguments.
 */
package est.driver.utils.tls;

import android.app.Activity;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * For WebViews of Android 4.1-4.4, which offer no TLS 1.2 of their own: fetches the https pages
 * and files itself, over TLS 1.2, and hands them to the WebView.
 */
public class InterceptingWebViewClient extends WebViewClient {

    public InterceptingWebViewClient(Activity activity, WebView webView) {
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // The prefix check is case-sensitive, so a url starting with uppercase HTTPS: is not
        // intercepted.
        if (!url.startsWith("https:")) return null;
        try {
            HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
            // A new factory, and so a new SSLContext, is built for each request. It has to be set
            // before any header is read, because reading a header connects.
            connection.setSSLSocketFactory(new Tls12SocketFactory());
            String type = connection.getContentType();
            // text/html; charset=windows-1251 gives mime text/html and encoding windows-1251. With
            // no header, text/html and UTF-8 are assumed.
            String mime = type == null ? "text/html" : type.split(";")[0].trim();
            // 8 is the length of charset=, so the rest of the header after it, trimmed, becomes
            // the encoding.
            String encoding = type != null && type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8).trim() : "UTF-8";
            return new WebResourceResponse(mime, encoding, connection.getInputStream());
        } catch (IOException | GeneralSecurityException e) {
            // Returning null makes the WebView fetch the url itself.
            return null;
        }
    }

    /**
     * The platform's socket factory, with TLS 1.2 switched on for each socket.
     */
    static class Tls12SocketFactory extends SSLSocketFactory {

        private final SSLSocketFactory base;

        Tls12SocketFactory() throws GeneralSecurityException {
            SSLContext context = SSLContext.getInstance("TLSv1.2");
            // Null managers and a null random source take the platform defaults for keys, trust
            // and randomness.
            context.init(null, null, null);
            base = context.getSocketFactory();
        }

        private Socket enable(Socket socket) {
            // Non-SSL sockets pass through unchanged. SSL sockets offer TLS 1.2 only, so a server
            // without it fails the handshake.
            if (socket instanceof SSLSocket) ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.2"});
            return socket;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            // Cipher suite lists come straight from the wrapped factory; only the protocols are
            // changed.
            return base.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return base.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            return enable(base.createSocket(s, host, port, autoClose));
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return enable(base.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return enable(base.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return enable(base.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return enable(base.createSocket(address, port, localAddress, localPort));
        }
    }
}
