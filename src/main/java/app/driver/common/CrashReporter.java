/*
 * Acts as an uncaught-exception handler. It marks the splash as shown, uploads the stack trace
 * with device details as a form POST from a pool thread, and then passes the exception on to the
 * handler that was the default when this object was built. Uploads are throttled through the
 * static lastReportTime, which each constructor resets to 0.
 */
package app.driver.common;

import android.os.AsyncTask;
import android.os.Build;

import est.driver.ESTApp;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
    /**
     * Static, so the 20-second throttle is shared by all instances; 0 lets the first report
     * through because the current time is far more than 20000 ms past it.
     */
    public static long lastReportTime = 0;
    String versionName;
    private Thread.UncaughtExceptionHandler defaultUEH;

    public CrashReporter(String versionName) {
        this.versionName = versionName;
        // Captured at construction, so exceptions are later forwarded to whichever default handler
        // was set at that moment.
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        lastReportTime = 0;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable th) {
        // Any failure here is swallowed so that the report is still attempted.
        try {
            ESTApp.instance.setSplashShown(true);
        } catch (Exception e) {
        }

        // The upload runs on a pool thread, not behind other queued tasks, and the default
        // handler, which may end the process, is called once it has finished, or after 10 s.
        try {
            new ReportTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, th).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
        }

        // Reached even when the upload failed or timed out, because exceptions from get are
        // ignored.
        this.defaultUEH.uncaughtException(thread, th);
    }

    private void upload(String str) {
        DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
        // The stack trace is posted as one UTF-8 url-encoded form field named "stacktrace", to the
        // address returned by localUrl; IO errors are only printed.
        HttpPost httpPost = new HttpPost(est.driver.utils.DriverProperties.getInstance(ESTApp.instance).localUrl("http://crash-reports.example/dev/stacktrace/upload.php"));
        List arrayList = new ArrayList();
        arrayList.add(new BasicNameValuePair("stacktrace", str));
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(arrayList, "UTF-8"));
            defaultHttpClient.execute(httpPost);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    class ReportTask extends AsyncTask<Throwable, Void, Void> {

        @Override
        protected Void doInBackground(Throwable... params) {

            try {
                params[0].printStackTrace();
                // Upload at most one report every 20 seconds
                if (System.currentTimeMillis() - lastReportTime > 20000) {
                    lastReportTime = System.currentTimeMillis();
                    Writer stringWriter = new StringWriter();
                    // The report is one header line of brand, product, model, OS release and
                    // versionName, followed by the full stack trace.
                    stringWriter.append("DRIVER ::: " + Build.BRAND + " " + Build.PRODUCT + " " + Build.MODEL + " " + Build.VERSION.RELEASE + "/" + versionName + "\n");
                    PrintWriter printWriter = new PrintWriter(stringWriter);
                    params[0].printStackTrace(printWriter);
                    String stringWriter2 = stringWriter.toString();
                    printWriter.close();
                    upload(stringWriter2);
                }
            } catch (IOException e) {
            }
            return null;
        }
    }

}
