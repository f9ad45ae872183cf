/*
 * Downloads the map tiles of one lat/lon rectangle into the tile cache for zoom levels 12 to 17,
 * narrowed to the projection's own range, and shows the progress. onCreate reads the bounds from
 * the arguments or from a saved region XML file, counts the tiles, builds a five-thread pool and
 * starts loading. loadNextZoom and loadNextTile move a row-major tile cursor under one shared
 * lock. Each TileFetcher ends with onTileDone, which queues the next tile, so five tiles start at
 * once and each finished tile starts one more. A 500 ms timer started in onResume redraws the
 * counters, and saveRegion or deleteRegion closes the screen.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import est.driver.ESTApp;
import app.driver.common.HeaderTextView;
import app.driver.common.StorageUtils;
import app.driver.common.TransitionType;
import est.driver.plus.R;

import est.map.data.CachePaths;
import est.map.data.NamedThreadFactory;
import est.map.data.StreamUtils;
import est.map.data.TileKey;
import est.map.projection.MapProjection;
import est.map.tileprovider.TileProvider2;
import est.map.view.MapController;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class CacheDownloadFragment extends BaseFragment {
	LinearLayout actButton;
	TextView actLabel;
	ImageView actIcon;
	
	EditText nameInput;
	HeaderTextView goodCount;
	HeaderTextView badCount;
	HeaderTextView allCount;
	HeaderTextView percentLow;
	HeaderTextView percentHigh;
	HeaderTextView useMem;
	HeaderTextView allMem;
	HeaderTextView timeLeft;
	
	ImageView progressBaseL;
	ImageView progressBaseM;
	ImageView progressBaseR;
	ImageView progressL;
	ImageView progressM;
	ImageView progressR;
	
	int mapSourceId;
	
	MapProjection projection;
	
	/**
	 * Only state 1 lets loadNextTile submit work; the end of the last zoom, onDestroy, saveRegion
	 * and deleteRegion all set 2, which stops new submissions while running fetches finish.
	 */
	int state = 0;//0-idle, 1-cashing, 2-stopped 
	
	int totalTiles = 0;
	int loadedTiles = 0;
	/**
	 * Fetchers raise it for each tile whose file already exists, and updateProgress subtracts it
	 * so the time estimate uses only tiles downloaded in this run.
	 */
	int loadedBaseline = 0;//already loaded at start
	int errorTiles = 0;
	
	/**
	 * Sum of the sizes of cached files found plus the byte counts that tileProvider.loadTile
	 * returns; divided by loadedTiles it gives the average size per tile used for the space
	 * estimate.
	 */
	long loadedBytes = 0;
	
	long diskBytes = 0;
	
	double bottomLat;
	double leftLon;
	double topLat;
	double rightLon;
	String fileName = null;
	String regionName;
	
	Timer timer = null;
	
	/**
	 * Counts every finished tile, whether cached, downloaded or failed; reaching totalTiles marks
	 * completion, and it is atomic because pool threads increment it.
	 */
	AtomicInteger completedTiles = new AtomicInteger();
	
	private ExecutorService executor;
	TileProvider2 tileProvider;
	
	/**
	 * Current zoom, its tile-index bounds and the last tile submitted; all are read and moved only
	 * inside synchronized(lock).
	 */
	int zoom = 0;
	int minX;
	int maxX;
	int minY;
	int maxY;
	int curX = 0;
	int curY = 0;
	int minZoom = 0;
	int maxZoom = 0;
	
	long startTime;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		// Uses the base class navigateBack, not this class's override, so an incomplete screen
		// closes without writing a region file.
		if (isMissingState(args)) {
			super.navigateBack();
			return;
		}
		
		mapSourceId = getPreferences().getInt("mapSource", 0);
		projection = MapController.createProjection(mapSourceId);
		
		loadedTiles = 0;
		loadedBaseline = 0;
		errorTiles = 0;
		loadedBytes = 0;
		diskBytes = 0;
		
		// Must be 1 before startLoading, otherwise loadNextTile would refuse to submit anything.
		state = 1;
		fileName = args.getString("fileName");
		if(fileName==null) {
			//new created region
			bottomLat = args.getFloat("minLat");
			topLat = args.getFloat("maxLat");
			leftLon = args.getFloat("minLon");
			rightLon = args.getFloat("maxLon");
		} else {
			//continue cashing of the saved region
			File cashDir = new File(CachePaths.cashRoot , "cash" + mapSourceId);
			File f = new File(cashDir, fileName);
			
			try {
				XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
				XmlPullParser myParser = xmlFactoryObject.newPullParser();
				FileInputStream reader = new FileInputStream(f);
				myParser.setInput(reader,null);		            
				// Scans the whole document; if several region tags appear, the last one's
				// attributes win.
				for(int event = myParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = myParser.next()) {
					if(event==XmlPullParser.START_TAG && myParser.getName().equals("region")) {
						regionName = myParser.getAttributeValue(null, "name");
						bottomLat = Double.parseDouble(myParser.getAttributeValue(null, "bottomLat"));
						topLat = Double.parseDouble(myParser.getAttributeValue(null, "topLat"));
						leftLon = Double.parseDouble(myParser.getAttributeValue(null, "leftLon"));
						rightLon = Double.parseDouble(myParser.getAttributeValue(null, "rightLon"));
					}
				}
				reader.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		minZoom = projection.minZoom;
		maxZoom = projection.maxZoom;
		// Limits caching to zoom 12..17 even when the projection allows more or fewer levels.
		if (minZoom<12) minZoom = 12;
		if (maxZoom>17) maxZoom = 17;		
		
		totalTiles = 0;
		for (int z = minZoom; z<=maxZoom; z++) {
			// Top-left and bottom-right corners are turned into pixels and divided by the
			// 256-pixel tile size, then truncated to tile indices; e.g. x pixels 1000 and 1300
			// give tiles 3 and 5, so nX = 5-3+1 = 3.
			PointF lu = projection.toPixels(topLat, leftLon, z, null);
			PointF rd = projection.toPixels(bottomLat, rightLon, z, null);
			int minX = (int)(lu.x/256.0f);
			int maxX = (int)(rd.x/256.0f);
			int minY = (int)(lu.y/256.0f);
			int maxY = (int)(rd.y/256.0f);
			int nX = (maxX-minX+1);
			int nY = (maxY-minY+1);
			
			Log.w("mapcash", "zoom="+z);
			Log.w("mapcash", "lu x="+lu.x/256.0f+" y="+lu.y/256.0f);
			Log.w("mapcash", "rd x="+rd.x/256.0f+" y="+rd.y/256.0f);
			
			// Uses the same formula as loadNextZoom, so the total matches exactly the tiles the
			// cursor will walk and completedTiles can reach it.
			totalTiles+=nX*nY;
		}
		
		Log.w("mapcash", "totalNumber="+totalTiles);
		
		// Five threads, one for each of the five loadNextTile calls made at the first zoom.
		executor = Executors.newFixedThreadPool(5, new NamedThreadFactory(5, "casher"));
		tileProvider = new TileProvider2();
		
		startTime = System.currentTimeMillis();
		startLoading();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_mapcasher, container, false);
		actButton = (LinearLayout)view.findViewById(R.id.llActButton);
		actButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveRegion();
			}
		});	
		
		LinearLayout llDelButton = (LinearLayout)view.findViewById(R.id.llDelButton);
		llDelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteRegion();
			}
		});	
		
		actLabel = (TextView)view.findViewById(R.id.tvButton2);
		actIcon = (ImageView)view.findViewById(R.id.ivButton2);

		nameInput = (EditText)view.findViewById(R.id.etName);
		
		goodCount = (HeaderTextView)view.findViewById(R.id.htvGoodCount);
		badCount = (HeaderTextView)view.findViewById(R.id.htvBadCount);
		allCount = (HeaderTextView)view.findViewById(R.id.htvAllCount);
		percentLow = (HeaderTextView)view.findViewById(R.id.htvPercentLow);
		percentHigh = (HeaderTextView)view.findViewById(R.id.htvPercentHigh);
		useMem = (HeaderTextView)view.findViewById(R.id.htvUseMem);
		allMem = (HeaderTextView)view.findViewById(R.id.htvAllMem);
		timeLeft = (HeaderTextView)view.findViewById(R.id.htvTimeLeft);
		
		progressBaseL = (ImageView)view.findViewById(R.id.ivProgressBaseL);
		progressBaseM = (ImageView)view.findViewById(R.id.ivProgressBaseM);
		progressBaseR = (ImageView)view.findViewById(R.id.ivProgressBaseR);
		progressL = (ImageView)view.findViewById(R.id.ivProgressL);
		progressM = (ImageView)view.findViewById(R.id.ivProgressM);
		progressR = (ImageView)view.findViewById(R.id.ivProgressR);
		
		if (regionName!=null)
			nameInput.setText(regionName);
		
		if (state!=0) {
			
		}
		return view;
	}
	
	/**
	 * Runs on the UI thread from the timer. k is the overall percent including cached tiles;
	 * kActual leaves out the baseline, e.g. total 1000, baseline 200, completed 600 gives k = 60
	 * and kActual = 400/800 = 50.
	 */
	void updateProgress() {
		int loaded = completedTiles.get();
		float k = loaded*100.0f/totalTiles;
			
		int loadedActual = loaded - loadedBaseline;
		int totalActual = totalTiles - loadedBaseline;
		float kActual;
		// Avoids dividing by zero when every tile was already cached, and gives no estimate before
		// the first real download.
		if(totalActual<=0 || loadedActual<=0) {
			kActual = 0.0f;
		} else {
			kActual = loadedActual*100.0f/totalActual;
		}
		
		
		// Truncates to one decimal and splits it, e.g. k = 45.5 shows "45" and ".5%"; a zero
		// decimal shows only "%".
		float prc = (int)(k*10)/10.0f;
		int prcHigh = (int)prc;
		int prcLow = (int)(prc*10)%10;
		
		percentHigh.setText(""+prcHigh);
		if (prcLow>0)
			percentLow.setText("."+prcLow+"%");
		else
			percentLow.setText("%");
			
		long timeSec = (System.currentTimeMillis()-startTime)/1000;
		
		if(timeSec>0 && kActual>0.0f) {
			// Extrapolates linearly: elapsed seconds per percent times the percent left, e.g. 120
			// s at 25% gives 120/25*75 = 360 s, shown as "00:06".
			long timeLeftSec = (long)(timeSec/kActual*(100.0f-kActual));
			long hours = timeLeftSec/3600;
			long hoursH = hours/10;
			
			// Capping the tens digit keeps the hours field at two digits.
			if (hoursH>9)
				hoursH = 9;
			long hoursL = hours%10;
			long minutes = (timeLeftSec/60)%60;
			long minutesH = minutes/10;
			long minutesL = minutes%10;
			
			// Under a minute the estimate is shown as seconds with a localized unit word.
			if (timeLeftSec>60) {
				timeLeft.setText(""+hoursH+hoursL+":"+minutesH+minutesL);
			} else {
				timeLeft.setText(""+timeLeftSec+" "+ESTApp.instance.getString(R.string.sekonds));
			}
		} else {
			timeLeft.setText("--:--");
		}
		
		goodCount.setText(""+loaded);
		badCount.setText("("+errorTiles+")");
		allCount.setText("/"+totalTiles);
		if (completedTiles.get()>=totalTiles) {
			useMem.setText("0");
		} else if (loadedBytes<=0) {
			//unknow
			useMem.setText("-");
		} else {
			// Average bytes per loaded tile times tiles still to load, e.g. 2,000,000 bytes over
			// 100 tiles with 600 total gives 20,000*500 = 10,000,000, shown as "10.0 M".
			long valUse = (long)(((float)loadedBytes/(float)loadedTiles)*((float)totalTiles-loadedTiles));
			
			// Decimal units with one decimal place: integer-divide down to tenths, then divide by
			// 10 as a float.
			if (valUse>1000000000L) {
				valUse/=100000000L;
				float valUseFloat = (float)valUse;
				valUseFloat/=10.0f;
				useMem.setText(""+valUseFloat+" "+"G");
			} else if (valUse>1000000L) {
				valUse/=100000L;
				float valUseFloat = (float)valUse;
				valUseFloat/=10.0f;
				useMem.setText(""+valUseFloat+" "+"M");
			} else {
				valUse/=100;
				float valUseFloat = (float)valUse;
				valUseFloat/=10.0f;
				useMem.setText(""+valUseFloat+" "+"K");
			}
		}
		
		
		File rootFile = new File(CachePaths.tileDir , "");
		
		// Usable space is only queried on API level 9 or later; otherwise 0 makes the label show
		// "-".
		if(Integer.valueOf(android.os.Build.VERSION.SDK) >= 9) {
			diskBytes = StorageUtils.getUsableSpace(rootFile);
		} else {
			diskBytes = 0;
		}
		
		if (diskBytes>0) {
			long valMax = diskBytes;
			if (valMax>1000000000L) {
				valMax/=100000000L;
				float valMaxFloat = (float)valMax;
				valMaxFloat/=10.0f;
				allMem.setText("/ "+valMaxFloat+" "+"G");
			} else if (valMax>1000000L) {
				valMax/=100000L;
				float valMaxFloat = (float)valMax;
				valMaxFloat/=10.0f;
				allMem.setText("/ "+valMaxFloat+" "+"M");
			} else {
				valMax/=100;
				float valMaxFloat = (float)valMax;
				valMaxFloat/=10.0f;
				allMem.setText("/ "+valMaxFloat+" "+"K");
			}
		} else {
			allMem.setText("/ -");
		}
		
		// On completion the button switches to the ready icon and text and the refresh timer
		// stops.
		if (completedTiles.get()>=totalTiles) {
			loadedTiles = totalTiles;
			actIcon.setImageResource(R.drawable.ca_ok);
			actLabel.setText(R.string.cache_ready);
			if (timer!=null)
				timer.cancel();
		}
		
		// The fill width is the base bar's width times the overall percent, e.g. a 200 px base at
		// 45.5% gives 91 px.
		ViewGroup.LayoutParams params = progressM.getLayoutParams();
		params.width = (int)(progressBaseM.getWidth()*(float)prc/100.0f);
		progressM.setLayoutParams(params);
	}
	
	@Override
	public void onResume() {
		// A cancelled Timer cannot be scheduled again, so each resume makes a new one; its task
		// runs off the UI thread, so the update goes through runOnUi.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUi(new Runnable() {
					@Override
					public void run() {
						updateProgress();
					}
				});
			}
			
		}, 500, 500);
		super.onResume();
	}
	
	@Override
	public BaseFragment newInstance() {
		return new CacheDownloadFragment();
	}
	
	@Override
	public void onPause() {
		timer.cancel();
		timer = null;
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// Setting the state inside the lock means no loadNextTile can submit after the shutdown;
		// tasks already queued still run.
		synchronized(lock) {
			state = 2;
			if (executor!=null)
				executor.shutdown();
		}
		super.onDestroy();
	}
	
	/**
	 * Setting state 2 first stops new downloads and makes the final navigateBack leave instead of
	 * saving again. A new region gets a millisecond-timestamp file name, and onCreate later reads
	 * back only the name and the four bounds.
	 */
	void saveRegion() {
		state = 2;
		try {
			long millisSince1970 = System.currentTimeMillis();
			if (fileName==null)
				fileName = millisSince1970+".cash";
			
			File cashDir = new File(CachePaths.cashRoot , "cash" + mapSourceId);
			cashDir.mkdirs();
			
			File f = new File(cashDir, fileName);
			FileOutputStream m_fileOutput = new FileOutputStream(f);
			XmlSerializer serializer = Xml.newSerializer();  
			serializer.setOutput(m_fileOutput, "UTF-8");
			serializer.startDocument(null, Boolean.valueOf(true));
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			
			serializer.startTag(null, "region");
			
			serializer.attribute(null, "name", nameInput.getText().toString());
			serializer.attribute(null, "bottomLat", Double.toString(bottomLat));
			serializer.attribute(null, "topLat", Double.toString(topLat));
			serializer.attribute(null, "leftLon", Double.toString(leftLon));
			serializer.attribute(null, "rightLon", Double.toString(rightLon));
			serializer.attribute(null, "totalNumber", Integer.toString(totalTiles));
			serializer.attribute(null, "loadedNumber", Integer.toString(loadedTiles));
			serializer.attribute(null, "errorNumber", Integer.toString(errorTiles));
			
			serializer.endTag(null, "region");
			serializer.endDocument();  
			serializer.flush();  
			m_fileOutput.close();
		} catch (Exception e) {
			
		}
		
		navigateBack();
	}
	
	/**
	 * Only a region that came from a saved file has one to delete; tiles already stored in the
	 * tile directory stay.
	 */
	void deleteRegion() {
		state = 2;
		try {
			if (fileName!=null) {
				File cashDir = new File(CachePaths.cashRoot , "cash" + mapSourceId);
				File f = new File(cashDir, fileName);
				f.delete();
			}
		} catch (Exception e) {
			
		}
		
		navigateBack();
	}
	
	void startLoading() {
		completedTiles.set(0);
		
		// Starts one below minZoom because loadNextZoom increments before use.
		zoom = minZoom-1;		
		loadNextZoom();
	}
	
	final Object lock = new Object();
	/**
	 * Shares the lock with loadNextTile; Java monitors are re-entrant, so loadNextTile may call
	 * this method while holding it. Going past maxZoom sets state 2 and ends the walk.
	 */
	void loadNextZoom() {
		synchronized(lock) {
			zoom++;
			if(zoom>maxZoom) {
				//end of loading
				state = 2;
				return;
			}
			
			PointF lu = projection.toPixels(topLat, leftLon, zoom, null);
			PointF rd = projection.toPixels(bottomLat, rightLon, zoom, null);
			
			minX = (int)(lu.x/256.0f);
			minY = (int)(lu.y/256.0f);
			maxX = (int)(rd.x/256.0f);
			maxY = (int)(rd.y/256.0f);
			
			int n = (maxX-minX+1)*(maxY-minY+1);
			Log.w("mapcash", "cash zoom="+zoom+" minX="+minX+" maxX="+maxX+" minY="+minY+" maxY="+maxY+" n="+n);
			
			// Starts one column early because loadNextTile increments curX before submitting.
			curX = minX-1;
			curY = minY;
			
			loadNextTile();
			
			// Only the first zoom needs five submissions; at later zooms the fetchers still
			// running keep calling onTileDone, which takes tiles from the new zoom.
			if (zoom==minZoom) {
				loadNextTile();
				loadNextTile();
				loadNextTile();
				loadNextTile();
			}
		}
	}
	
	/**
	 * Advances row-major, e.g. with minX 3 and maxX 5 the tile after (5, r) is (3, r+1); stepping
	 * past maxY moves to the next zoom instead of submitting.
	 */
	void loadNextTile() {
		synchronized(lock) {
			if (state!=1 || curY>maxY)
				return;
			curX++;
			if(curX>maxX) {
				curX = minX;
				curY++;
				if(curY>maxY) {
					loadNextZoom();
					return;
				}
			}
			
			executor.execute(new TileFetcher(new TileKey(zoom, curX, curY)));
		}
	}
	
	/**
	 * Called from pool threads once per tile; counting first keeps completedTiles ahead of the
	 * cursor.
	 */
	void onTileDone() {
		completedTiles.incrementAndGet();
		loadNextTile();
	}
	
	/**
	 * Each run ends in exactly one onTileDone: a tile already on disk counts toward the baseline,
	 * a failed file check counts as an error, and every other path goes through the finally block
	 * of the download.
	 */
	class TileFetcher implements Runnable {
		TileKey tileKey;
		
		TileFetcher(TileKey tileKey) {
			this.tileKey = tileKey;
		}
		
		@Override
		public void run() {
			try {
				File diskCachedFile = new File(CachePaths.tileDir, projection.getTileFileName(tileKey) + ".tile");
				if (diskCachedFile.exists()) {
					onTileDone();
					loadedTiles++;
					loadedBaseline++;
					loadedBytes+=diskCachedFile.length();
					return;
				}
			} catch (Exception e) {
				onTileDone();
				errorTiles++;
				return;
			}
			
			InputStream is = null;
			OutputStream os = null;
			try {
				// Counted before the request, so failed downloads are included in loadedTiles too.
				loadedTiles++;
				String tileUrl = projection.getTileUrl(tileKey);
				HttpGet httpget = new HttpGet(tileUrl);
				
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpget);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						is = entity.getContent();
						
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						os = new BufferedOutputStream(baos, 8192);
						StreamUtils.copy(is, os);
						os.flush();
						
						// The whole body is buffered in memory so loadTile gets a byte-array
						// stream that can be reset.
						byte[] baA = baos.toByteArray();
						ByteArrayInputStream bais = new ByteArrayInputStream(baA);
						loadedBytes+=tileProvider.loadTile(projection, tileKey, bais);
						bais.reset();
						
						Log.v("mapcash", "cashTile " + tileKey.toString() + " OK " + (completedTiles.get()+1));
					} else {
						Log.w("mapcash", "cashTile " + tileKey.toString() + " entity == null");
						errorTiles++;
					}
				} else {
					Log.w("mapcash", "cashTile " + tileKey.toString() + " error " + statusLine.getStatusCode());
					errorTiles++;
				}				
			} catch (Exception ex) {
				Log.w("mapcash", "cashTile " + tileKey.toString() + " Exception "+(completedTiles.get()+1));
				errorTiles++;
			} finally {
				StreamUtils.closeQuietly(is);
				StreamUtils.closeQuietly(os);
				
				// Calling onTileDone in finally keeps the cursor moving after errors; without it
				// each failure would leave one fewer fetch running.
				onTileDone();
			}
		}
		
	}

	/**
	 * While downloading, back saves the region; saveRegion sets state 2 and calls back here, which
	 * then leaves to backTarget.
	 */
	@Override
	public void navigateBack() {
		if (state==1)
			saveRegion();
		else
			getEstActivity().showFragmentOrBack(backTarget, TransitionType.Back);
	}

	@Override
	public BaseFragment createInstance() {
		return null;
	}
}
