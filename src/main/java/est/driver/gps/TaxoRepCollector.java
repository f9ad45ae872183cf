/*
 * Stores finished trip data as ready-made multipart request bodies on external storage and uploads
 * them later from a background thread. sendTrip writes two bodies through saveRequest: a packed
 * GPS track into est/trgps and a report of order fields with packed timeline points into
 * est/trreport. UploadWorker checks both folders once a minute and passes one file from each to
 * sendPending. sendPending posts the file to the address from HostResolver and deletes it after a
 * success or after repeated failures. post declares the same multipart boundary the parts use and
 * unpacks gzip replies.
 */
package est.driver.gps;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import app.driver.common.TextUtils2;
import app.driver.common.Values;
import est.driver.model.GpsPoint;
import est.driver.model.Order;
import est.driver.model.TimelinePoint;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class TaxoRepCollector {


    /**
     * One part of a multipart/form-data body. A form part holds its text inside header, a file
     * part keeps its bytes in body, and the no-argument form writes only the closing boundary, so
     * it must be the last element of a list.
     */
    static class MultyMime {

        final int formType = 0;
        final int fileType = 1;

        /**
         * The default header is the closing boundary line, ending in two extra dashes; both
         * constructors replace it with an opening boundary.
         */
        String header = "--ACAD11A8-094A-477f-A141-66562458529A--";
        byte body[];
        int type = 0;


        MultyMime(String name, byte[] value) {
            header = "--ACAD11A8-094A-477f-A141-66562458529A\r\n"
                    + "Content-Disposition: form-data; name=\""
                    + name
                    + "\"\r\n"
                    +"\r\n";
            this.body = value;
            // Binary parts use the same disposition line as text ones. Only toBytes differs,
            // appending the body and a line break after the header's blank line.
            type = fileType;
        }

        MultyMime(String name, String value) {
            header = "--ACAD11A8-094A-477f-A141-66562458529A\r\n"
                    + "Content-Disposition: form-data; name=\""
                    + name
                    + "\"\r\n"
                    + "\r\n"
                    + value
                    +"\r\n";
            type = formType;
        }

        MultyMime() {

        }

        byte[] toBytes() {
            // Type 0 covers both text parts and the closing marker, since each carries everything
            // in header.
            if (type == 0)  {
                return header.getBytes();
            }
            else {
                byte buff1[] = header.getBytes();
                byte buff2[] = "\r\n".getBytes();
                // The result is header bytes, then body, then CRLF: for example, a 100-byte header
                // and a 17-byte body make a 119-byte part.
                byte res[] = new byte[buff1.length + buff2.length + body.length];
                System.arraycopy(buff1, 0, res, 0, buff1.length);
                System.arraycopy(body, 0, res, buff1.length, body.length);
                System.arraycopy(buff2, 0, res, buff1.length + body.length, buff2.length);
                return res;
            }

        }

    }



    /**
     * Background loop that sends at most one .track file and one .rep file per pass. With a
     * backlog, each further file waits for a later pass.
     */
    static class UploadWorker extends Thread {

        Context context;

        boolean running = true;

        @Override
        public void run() {

            while (running) {
                try {

                    // Only finished files are listed, because saveRequest writes to .tmp and
                    // renames the file at the end, so a body still being written is never picked
                    // up.
                    File dd = new File(Environment.getExternalStorageDirectory(), "est/trgps");
                    dd.mkdirs();
                    String files[] = dd.list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            return filename.endsWith(".track");
                        }
                    });
                    if (files != null && files.length > 0) {
                        sendPending(context, "add-order-track", dd, files[0]);
                    }
                    dd = new File(Environment.getExternalStorageDirectory(), "est/trreport");
                    dd.mkdirs();
                    files = dd.list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            return filename.endsWith(".rep");
                        }
                    });
                    if (files != null && files.length > 0) {
                        sendPending(context, "add-tax-data", dd, files[0]);
                    }
                    try {
                        // A sleep failure is logged and the loop carries on. A failure elsewhere
                        // in a pass is also logged, and the next pass then starts without this
                        // pause.
                        Thread.sleep(60 * 1000l);
                    } catch (Exception e) {
                        Log.e("anddr","", e);
                    }
                } catch (Exception e) {
                    Log.e("anddr","", e);
                }
            }

        }
    }

    UploadWorker uploader;

    public void start(Context context) {
        uploader = new UploadWorker();
        uploader.context = context;
        uploader.setPriority(Thread.MIN_PRIORITY);
        uploader.start();

    }

    public void stop() {
        // The loop ends only after the current pass and sleep finish. This must follow start,
        // since uploader is null before it.
        uploader.running = false;
    }

    public static void sendTrip(Order sourceOrder) {

        if (sourceOrder == null) {
            return;
        }

        List<MultyMime> postdata = new ArrayList<TaxoRepCollector.MultyMime>();

        postdata.add(new MultyMime("order-id", sourceOrder.endAddress));

        List<GpsPoint> gpslist = sourceOrder.gpsPoints;

        // 17 bytes per point: latE7 as an int at offset 0, lngE7 as an int at 4, accuracy as a
        // byte at 8 and timestamp as a long at 9. For example, 3 points take 51 bytes.
        byte buff[] = new byte[17*(gpslist.size())];

        int a = 0;
        for (GpsPoint point : gpslist)  {
            Values.writeInt(buff, a + 0, point.latE7);
            Values.writeInt(buff, a + 4, point.lngE7);
            Values.writeByte(buff, a + 8, point.accuracy);
            Values.writeLong(buff, a + 9, point.timestamp);
            a+=17;
        }

        postdata.add(new MultyMime("track", buff));

        // The closing boundary; without it the stored body would lack the multipart terminator.
        postdata.add(new MultyMime());

        // The track body goes to est/trgps with the .track suffix, which is the suffix
        // UploadWorker looks for.
        saveRequest("trgps", postdata, "track");

        postdata = new ArrayList<TaxoRepCollector.MultyMime>();

        postdata.add(new MultyMime("order-id", sourceOrder.endAddress));
        postdata.add(new MultyMime("driver-id", sourceOrder.paymentType));
        postdata.add(new MultyMime("organization-id", sourceOrder.carClass));
        postdata.add(new MultyMime("city-id", sourceOrder.driverName + ""));
        postdata.add(new MultyMime("tariff-id", sourceOrder.clientPhone));
        postdata.add(new MultyMime("tariff", sourceOrder.startAddress));
        postdata.add(new MultyMime("device-type", "Android"));
        postdata.add(new MultyMime("device-sw-version", sourceOrder.statusText));
        postdata.add(new MultyMime("cost-idle", sourceOrder.waitingFee+""));


        List<TimelinePoint> taxlist = sourceOrder.trackPoints;

        // 22 bytes per point: time as a long at offset 0, latitude truncated to an int at 8,
        // stepCount as a short at 12, longitude as a float at 14 and altitude as a float at 18.
        // For example, 2 points take 44 bytes.
        buff = new byte[22*(taxlist.size())];

        a = 0;
        for (TimelinePoint point : taxlist)  {
            Values.writeLong(buff, a + 0, point.time);
            Values.writeInt(buff, a + 8, (int)point.latitude);
            Values.writeShort(buff, a + 12, (short) point.stepCount);
            Values.writeFloat(buff, a + 14, (point.longitude));
            Values.writeFloat(buff, a + 18, point.altitude);
            a += 22;
        }

        postdata.add(new MultyMime("tax-data", buff));



        postdata.add(new MultyMime());

        saveRequest("trreport", postdata, "rep");

    }


    public static void saveRequest(String dir, List<MultyMime> parts, String suffix) {
        try {
            File dd = new File(Environment.getExternalStorageDirectory(), "est/" + dir);
            dd.mkdirs();
            // The file name is the current time in milliseconds.
            String fname = "" + System.currentTimeMillis();

            File ftmp = new File(dd, fname + ".tmp");
            DataOutputStream os = new DataOutputStream(new FileOutputStream(ftmp));
            try {
                Log.w("anddr", "save " + suffix);
                for (MultyMime part : parts) {
                    os.write(part.toBytes());
                }
            } finally {
                os.close();
                // The rename to the final suffix happens only after the stream is closed, and that
                // rename is what makes the file visible to UploadWorker.
                ftmp.renameTo(new File(dd, fname + "."  +suffix));
            }
        } catch (Exception e) {
            Log.e("anddr","", e);
        }

    }

    /**
     * Posts raw bytes with 20-second connect and read timeouts. It returns the reply text only for
     * status 200; any other status or any exception gives null.
     */
    static String post(String url, byte data[]) {
        try {
            HttpPost httppost = new HttpPost(url);
            HttpEntity httpentity = new ByteArrayEntity(data);
            httppost.setEntity(httpentity);


            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 20000);
            HttpConnectionParams.setSoTimeout(params, 20000);

            DefaultHttpClient httpClient = new DefaultHttpClient(params);
            httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
                @Override
                public void process(
                        final HttpRequest request,
                        final HttpContext context) {
                    // Asks for gzip unless the header is already present. The Content-Type is
                    // always overwritten so it declares the boundary the MultyMime parts were
                    // written with.
                    if (!request.containsHeader("Accept-Encoding")) {
                        request.addHeader("Accept-Encoding", "gzip");
                    }
                    request.setHeader("Content-Type", "multipart/form-data; boundary=ACAD11A8-094A-477f-A141-66562458529A");
                }

            });
            httpClient.addResponseInterceptor(new HttpResponseInterceptor() {
                @Override
                public void process(final HttpResponse response, final HttpContext context) {
                    HttpEntity entity = response.getEntity();
                    Header ceheader = entity.getContentEncoding();
                    if (ceheader != null) {
                        HeaderElement[] codecs = ceheader.getElements();
                        for (HeaderElement codec : codecs) {
                            if (codec.getName().equalsIgnoreCase("gzip")) {
                                // A gzip-encoded reply is wrapped so that reading its content
                                // inflates it; other encodings pass through unchanged.
                                response.setEntity(new GzipEntity(response.getEntity()));
                                return;
                            }
                        }
                    }
                }

            });


            BasicHttpResponse httpResponse = (BasicHttpResponse) httpClient.execute(httppost);

            if (httpResponse.getStatusLine().getStatusCode() != 200) {
                return null;
            }

            return TextUtils2.readStream(httpResponse.getEntity().getContent());


        } catch (Exception ex) {
            Log.e("anddr","", ex);
        }

        return null;
    }



    private static class GzipEntity extends HttpEntityWrapper {
        public GzipEntity(final HttpEntity entity) {
            super(entity);
        }

        @Override
        public InputStream getContent() throws IOException {
            return new GZIPInputStream(this.wrappedEntity.getContent());
        }

        @Override
        public long getContentLength() {
            // Returns -1, meaning unknown length, because the inflated size differs from the
            // compressed length.
            return -1;
        }

    }



    static void sendPending(Context context, String request, File dd, String fname) {

        File ff = new File(dd, fname);

        try {

            // The buffer is sized from the file length. The loop stops at end of stream, and only
            // the r bytes actually read are posted.
            byte buff[] = new byte[(int) ff.length()];

            FileInputStream fs = new FileInputStream(ff);

            BufferedInputStream bs = new BufferedInputStream(fs);

            int r = 0;
            int n;
            while (r < buff.length && (n = bs.read(buff, r, buff.length - r)) > 0) {
                r += n;
            }

            bs.close();

            byte buf2[] = new byte[r];

            System.arraycopy(buff, 0, buf2, 0, r);

            String res = null;

            // With no resolved address, res stays null, which counts as a failed try below.
            InetAddress addr = HostResolver.resolve();
            if (addr != null) {
                // The address is built from the resolved IP, port 8359 and the request name, such
                // as add-order-track.
                res = TaxoRepCollector.post("http://" + addr.getHostAddress() + ":8359/est-driver/" + request + "/1.0/", buf2);
            }
            Log.i("anddr", "postData res=" + res);

            boolean success = isSuccess(res);

            SharedPreferences prefs = context.getSharedPreferences("taxorep", Context.MODE_PRIVATE);

            String lastTry = prefs.getString("lastpost", "");
            int lastCount = prefs.getInt("lastpostcount", 0);
            lastCount++;

            // Retry count kept in the taxorep preferences. Each failed send stores the file name
            // and a count one higher than before. Once the same file reaches a count of 10, it is
            // deleted even without success: for example, nine failures store 9, and the tenth try
            // makes it 10 and removes the file. A success also deletes the file and clears both
            // values.
            if (success || (lastTry.equals(fname)&& lastCount >= 10)) {
                prefs.edit().putString("lastpost", "").putInt("lastpostcount", 0).commit();
                ff.delete();
            }
            else {
                prefs.edit().putString("lastpost", fname).putInt("lastpostcount", lastCount).commit();
            }
        } catch (Exception e) {
            Log.e("anddr","", e);
        }
    }


    /**
     * Counts as success only when the reply is JSON whose result object has result-state 0. A null
     * reply, bad JSON or missing keys give false.
     */
    static boolean isSuccess(String res) {
        if (res == null) {
            return false;
        }
        try {
            JSONObject obj = new JSONObject(res);
            obj = obj.getJSONObject("result");
            int code = obj.getInt("result-state");
            return (code == 0);
        } catch (Exception e) {
            return false;
        }
    }
}
