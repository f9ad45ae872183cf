/*
 * Batches accepted GPS points and ships them to a server through files on external storage. start
 * loads the 32-character API UUID, or requests one in the background, and launches the uploader
 * thread. addPoint filters points into pending, and once the oldest is a minute old, flushPending
 * hands the batch to a thread that writes it as a binary .track file. TrackUploader polls that
 * directory every 10 seconds and posts one file per pass, deleting it after an HTTP 200, so unsent
 * files stay on disk until uploaded or pruned.
 */
package est.driver.gps;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import est.driver.ESTApp;
import app.driver.common.StorageUtils;
import app.driver.common.TextUtils2;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.LinkedList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class TrackRecorder {

	/**
	 * A new one is made on every start, and stop clears the running flag only on the current one.
	 */
	TrackUploader uploader;
	
	/**
	 * Set by start or by UuidRequester and read by the saver thread, which writes no file unless
	 * this is exactly 32 characters long.
	 */
	String apiUuid;
	WeakReference<est.driver.user.Driver> userRef;
	WeakReference<Context> contextRef;
	/**
	 * Relative to external storage; the saver thread and the uploader must both use this same
	 * directory.
	 */
	private final String tracksDirName = "est/tracks2";
	
	/**
	 * A stored UUID of any length other than 32 triggers one background request, and until it
	 * succeeds flushPending discards batches. pending is cleared, so points left from an earlier
	 * session without stop are dropped.
	 */
	public synchronized void start(Context context, est.driver.user.Driver driver) {
		contextRef = new WeakReference<Context>(context);
		userRef = new WeakReference<est.driver.user.Driver>(driver);
		ESTApp app = ESTApp.instance;
		SharedPreferences prefs = app.getPrefs();
		apiUuid = prefs.getString("apiUUID",null);
		if (apiUuid == null || apiUuid.length() != 32) {
			String imei = driver.getImei();
			String deviceName = android.os.Build.MANUFACTURER + " " + android.os.Build.DEVICE;
			long date = System.currentTimeMillis();
			// The JSON body is built by concatenation, and device-time is the current epoch
			// milliseconds as a string.
			String postData = "{\"IMEI\":\"" + imei + "\",\"device-name\":\"" + deviceName + "\",\"device-time\":\"" + date + "\"}"; 
			UuidRequester uuider = new UuidRequester(prefs, postData);
			uuider.setPriority(Thread.MIN_PRIORITY);
			uuider.start();
		}
		pending.clear();
		uploader = new TrackUploader();
		uploader.setPriority(Thread.MIN_PRIORITY);
		uploader.start();
	}
	
	/**
	 * Returns true only for status 200. Timeouts, network errors and other statuses all give
	 * false, because exceptions are caught here and never reach the uploader.
	 */
	boolean postBytes(String url, byte[] bytes) { 
		boolean result = false;
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new ByteArrayEntity(bytes));
			HttpParams params = new BasicHttpParams();
			int timeoutConnection = 7000;
			HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
			int timeoutSocket = 7000;
			HttpConnectionParams.setSoTimeout(params, timeoutSocket);
			DefaultHttpClient client = new DefaultHttpClient(params);
			// Asks the server for gzip unless an Accept-Encoding header is already present.
			client.addRequestInterceptor(new HttpRequestInterceptor() {
				
				@Override
				public void process(HttpRequest request, HttpContext context) {
					if (!request.containsHeader("Accept-Encoding")) {
						request.addHeader("Accept-Encoding", "gzip");
					}
				}
			});
			// If the response declares gzip encoding, its entity is swapped for one that
			// decompresses on read; the status check below never reads the body.
			client.addResponseInterceptor(new HttpResponseInterceptor() {

				@Override
				public void process(final HttpResponse response,
					final HttpContext context) {
					final HttpEntity entity = response.getEntity();
					final Header encoding = entity.getContentEncoding();
					if (encoding != null) {
						for (HeaderElement codec : encoding.getElements()) {
						
							if (codec.getName().equalsIgnoreCase("gzip")) {
								response.setEntity(
									new GzipResponseEntity(entity));
								return;
							}
						}
					}
					
				}
			});
			HttpResponse response = client.execute(post);
			StatusLine status = ((BasicHttpResponse)response).getStatusLine();
			result = status.getStatusCode() == 200;
		}
		catch (Exception e) {

			com.flurry.android.e.a(ESTApp.instance, e);
		}

		return result;
	}
	
	/**
	 * Wraps an entity so that getContent returns a GZIPInputStream over the wrapped stream.
	 */
	private static class GzipResponseEntity extends HttpEntityWrapper {

	
		public GzipResponseEntity(final HttpEntity entity) {
			super(entity);
		}

		@Override
		public InputStream getContent() throws IOException {
			// the wrapped entity's getContent() decides about repeatability
			final InputStream wrappedin = wrappedEntity.getContent();
			return new GZIPInputStream(wrappedin);
		}

		@Override
		public long getContentLength() {
			// length of ungzipped content is not known
			return -1;
		}
	
	}
	
	/**
	 * Runs once per start, with no retry. It resolves the server through HostResolver, posts the
	 * device JSON to port 8200, and stores a 32-character uuid from the reply both in apiUuid and
	 * in the apiUUID preference, so later starts skip the request. A null address, a non-200
	 * status, a missing uuid key or a wrong length leaves everything unchanged.
	 */
	class UuidRequester extends Thread {
		SharedPreferences prefs;
		String payload;  
		
		public UuidRequester(SharedPreferences prefs, String payload) {
			this.prefs=prefs;
			this.payload=payload;
		}
		public void run() {
			try {
				InetAddress remote = HostResolver.resolve();
				if (remote != null) {
					String url = "http://" + remote.getHostAddress() + ":8200/generate-uuid";
					HttpPost post = new HttpPost(url);
					HttpParams params = new BasicHttpParams();
					int timeoutConnection = 7000;
					HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
					int timeoutSocket = 7000;
					HttpConnectionParams.setSoTimeout(params, timeoutSocket);


					StringEntity e=new StringEntity(payload);


					post.setEntity(e);
					DefaultHttpClient client = new DefaultHttpClient(params);
					HttpResponse response = client.execute(post);
					StatusLine status = ((BasicHttpResponse)response).getStatusLine();


					if (status.getStatusCode() == 200) {
						HttpEntity resp = response.getEntity();
						if (resp != null) {
							InputStream in = resp.getContent();
							String respString=TextUtils2.readStream(in);
							JSONObject jsonResp=new JSONObject(respString);
							String uuId=jsonResp.getString("uuid");
							if (uuId.length() == 32) {
								apiUuid = uuId;
								prefs.edit().putString("apiUUID", uuId).commit();
							}
						}
					}
				}
			}
			catch (Exception e) {
				com.flurry.android.e.a(ESTApp.instance, e);
			}
			
		}
		
		
		
	}
	
	/**
	 * Points waiting to be flushed, guarded through the synchronized methods; flushPending swaps
	 * in a new list instead of clearing this one.
	 */
	LinkedList<QueuedPoint> pending = new LinkedList<QueuedPoint>();
	/**
	 * Bit 0 of flags is set when the device was charging or full at the moment the point was
	 * queued.
	 */
	static class QueuedPoint {
		TrackPoint point;
		byte flags;
	}
	Intent batteryIntent;
	
	/**
	 * Accepts a point only with nonzero latitude and longitude and accuracy below 50. A rejected
	 * point still runs the age check below, so it can trigger a flush.
	 */
	public synchronized void addPoint(TrackPoint point) {
		if (point.latitude != 0 && point.longitude != 0 && point.accuracy < 50) {
			QueuedPoint p = new QueuedPoint();
			p.point = point;
			p.flags = 0;
			if (contextRef != null) {
				Context ctx = contextRef.get();
				if (ctx != null) {
					try {
						// With a null receiver, registerReceiver just returns the current sticky
						// battery broadcast. Any failure leaves flags at 0, and the point is still
						// queued.
						batteryIntent =ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));


						int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
						boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
								status == BatteryManager.BATTERY_STATUS_FULL;
						p.flags |= (byte)((isCharging ? 1 : 0));


					}
					catch (Exception e) {
						com.flurry.android.e.a(ESTApp.instance, e);
					}
				}
			}
			pending.add(p);
		}
		if (pending.size() > 0) {
			QueuedPoint first = pending.get(0);
			
			long now = ESTApp.getUtilsHolder().currentTime();

			// Flushes when the oldest queued point was received 60 s or more ago, for example
			// receivedAt 1000 and now 61000. The negative bound also flushes when that point lies
			// over a minute in the future, so a clock change does not hold the batch.
			if ((now - first.point.receivedAt) >= 60 * 1000
					|| (now - first.point.receivedAt) < -60 * 1000) {
				flushPending();
			}
		}
	}
	
	
	/**
	 * Requires start to have run, since uploader is dereferenced. The uploader quits only after
	 * its current pass and sleep, which can take about 10 s or more.
	 */
	public synchronized void stop() {
		if (pending.size() > 0)
			flushPending();
		uploader.running = false;
	}
	
	private void flushPending() {
		// Swapping the list lets the saver thread own the old batch alone while addPoint fills the
		// new one.
		final LinkedList<QueuedPoint> sized = pending;
		pending = new LinkedList<QueuedPoint>();
		Thread saver = new Thread() {
			public void run() {
					// Without a valid UUID the batch is dropped, not kept for later.
					if (apiUuid == null || apiUuid.length() != 32)
						;
					else {
						try {
							Log.w("anddr","track save");
							String path = Environment.getExternalStorageDirectory().getAbsolutePath();
							File dir = new File(path, tracksDirName);
							dir.mkdirs();
							// The name is "1" followed by the current milliseconds, and
							// oldestTrack relies on this pattern to find the oldest file.
							String trackFileName = "1" +  System.currentTimeMillis();
							// The file is written as .tmp and renamed to .track only after every
							// record is in, so the uploader, which lists only .track files, never
							// reads a half-written one.
							File trackFile = new File(dir, trackFileName + ".tmp");
							FileOutputStream os = null;
							boolean written = false;
							try {
								os = new FileOutputStream(trackFile);
								DataOutputStream dos = new DataOutputStream(os);
								// The 42-byte header holds the UUID as 32 single-byte characters,
								// the driver id as 8 bytes, and the point count as 2 bytes.
								dos.writeBytes(apiUuid); // 32 length
								// If the driver has been collected, this throws, written stays
								// false, and the finally block deletes the .tmp file.
								dos.writeLong(userRef.get().getDriverId()); // id ; 8
								dos.writeShort(sized.size());
								for (QueuedPoint qp : sized) {
									TrackPoint point = qp.point;
									// Each record is 30 big-endian bytes: latitude and longitude
									// times 10^7 as ints (55.5 becomes 555000000), then altitude
									// as an int, speed as a byte, accuracy and hdop in tenths as
									// shorts, fixTime as a long, satellites as a byte, bearing as
									// a short, a constant 1 and the flags byte.
									dos.writeInt((int)(point.latitude * 10000000));
									dos.writeInt((int)(point.longitude * 10000000));
									dos.writeInt((int)point.altitude);
									dos.writeByte(clampToByte(point.speed));
									dos.writeShort((short)(point.accuracy * 10));
									dos.writeShort((short)(point.hdop * 10));
									dos.writeLong(point.fixTime);
									dos.writeByte((byte)point.satellites);
									dos.writeShort((short)point.bearing);
									dos.writeByte((byte)1);
									dos.writeByte((byte)qp.flags);
								}
								Log.w("anddr","track saved n="+sized.size());
								written = true;
							}
							finally {
								TextUtils2.closeOutput(os);
								if (written) {
									boolean r1 = trackFile.renameTo(new File(dir, trackFileName+".track"));
									Log.w("anddr", "track save succes " + r1);
								}
								else
									trackFile.delete();
							}
						}
						catch (Exception e) {
							com.flurry.android.e.a(ESTApp.instance, e);
						}
						try {
							String path = Environment.getExternalStorageDirectory().getAbsolutePath();

							File dir = new File(path, tracksDirName);
							String[] list = dir.list(new FilenameFilter() {
								
								@Override
								public boolean accept(File dir, String filename) {
									return filename.endsWith(".track");
								}
							});
							// At most one file is pruned per flush: the oldest .track goes when
							// usable space is under 31800 bytes and more than two files exist, or
							// whenever more than 100 files exist.
							if (list!=null) {
								boolean needToDelete = false;
								// Usable space is checked only on API level 9 and above; older
								// devices rely on the 100-file cap alone.
								if (Build.VERSION.SDK_INT >= 9) {
									long usableSpace = StorageUtils.getUsableSpace(dir);
									needToDelete = (usableSpace < 31800 
											&& (list.length > 2));
								}
								if (list.length > 100)
									needToDelete = true;
								if (needToDelete) {
									String oldest = oldestTrack(list);
									File oldestFile = new File(dir, oldest);
									oldestFile.delete();
								}	
							}
						}
						catch (Exception e) {
							com.flurry.android.e.a(ESTApp.instance, e);
						}
					}
				}
		};
		saver.setPriority(Thread.MIN_PRIORITY);
		saver.start();
	}
	
	/**
	 * Reads the digits between the leading 1 and the 6-character .track suffix as milliseconds and
	 * returns the name with the smallest value, so 1500.track (500) comes before 1900.track (900).
	 * Any unparsable name makes it fall back to the first entry.
	 */
	String oldestTrack(String[] files) {
		try {
			String min = files[0];
			String use = min.substring(1,min.length() - 6);
			long mins = Long.parseLong(use);
			int i;
			for (i=0;i < files.length;i++) {
				String at = files[i];
				String atUse = at.substring(1, at.length() - 6);
				long atMillis = Long.parseLong(atUse);
				if (atMillis < mins) {
					mins = atMillis;
					min = at;
				}
				
			}
			return min;
		}
		catch (Exception e) {
			com.flurry.android.e.a(ESTApp.instance, e);
			return files[0];
		}
	}
	
	/**
	 * Clamps to 0..255 before the narrowing cast. Values above 127 come out negative in Java but
	 * keep their unsigned bit pattern, so 200.7 becomes 200, stored as -56 (0xC8), and fractions
	 * are truncated.
	 */
	byte clampToByte(float value) {
		if (value >= 255)
			value = 255;
		if (value < 0)
			value = 0;
		return (byte)value;
	}
	
	/**
	 * A polling loop that handles one file per pass, with a 10-second sleep after each. It reads
	 * up to 10000 bytes, enough for the 42-byte header plus 331 records, posts them to
	 * /put-track/v1.0 on port 8200, and deletes the file on success. A failed post calls
	 * HostResolver.rotate and leaves the file for the next pass, and an unresolved host also
	 * leaves it in place.
	 */
	class TrackUploader extends Thread {
		/**
		 * Cleared by stop, and checked only at the top of each pass.
		 */
		boolean running = true;
		public void run() {
			while (true) {
				if (!running)
					return;
				String path = Environment.getExternalStorageDirectory().getAbsolutePath();
				File dir = new File(path, tracksDirName);
				dir.mkdirs();
				String[] list = dir.list(new FilenameFilter() {
					
					@Override
					public boolean accept(File dir, String filename) {
						return filename.endsWith(".track");
					}
				});

				if (list !=null && list.length > 0) {
					// File.list has no defined order, so this is not necessarily the oldest file.
					String fn = list[0];
					File f = new File(dir, fn);
					try {
						byte[] rawData = new byte[10000];
						int iReaded = 0;
						{
							FileInputStream fis = null;
							try {
								fis = new FileInputStream(f);
								BufferedInputStream bis = new BufferedInputStream(fis);
								iReaded = bis.read(rawData);
							}
							finally {
								TextUtils2.closeInput(fis);
							}
						}
						// read returns -1 for an empty file, so an empty file is deleted without
						// being uploaded.
						if (iReaded <= 0)
							f.delete();
						else {
							final byte[] final_bytes = new byte[iReaded];
							System.arraycopy(rawData, 0, final_bytes, 0,final_bytes.length);
							InetAddress remote = HostResolver.resolve();
							if (remote != null) {
								String url = "http://" + remote.getHostAddress() + ":8200/put-track/v1.0";
								
								if (postBytes(url, final_bytes))
									f.delete();
								else
									HostResolver.rotate();
							}
						}
						
					}
					catch (Exception e) {
						com.flurry.android.e.a(ESTApp.instance, e);
					}
				}
				
				// An interrupted sleep is ignored; only the running flag ends the loop.
				try {
					sleep(10 * 1000);
				} catch (Exception e) {
				}
			}
		}
	}
}
