/*
 * Runs a taxi meter screen that shows the fare as rolling drum digits, along with speed, trip
 * time, distance and an idle timer, all read from a TripTracker. onCreate starts or resumes
 * tracking and creates a Handler on the creating thread. onResume schedules a one-second task that
 * posts to that Handler, which feeds the tracker's cost into updateDisplayedValue and flashSlider;
 * onPause cancels it. updateDisplayedValue splits the amount into eight digits and either draws
 * them at once or starts paired roll animations, whose listeners call stepDigit until
 * currentDigits reaches shownDigits and then chase any newer targetDigits. Tapping the check frame
 * pauses tracking, builds order summaries and opens the check screen.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import est.driver.ESTApp;
import app.driver.common.ResponseCallback;
import app.driver.common.TransitionType;
import est.driver.gps.storage.TripTracker;
import est.driver.json.CommandResult;
import est.driver.json.DriverCostConfig;
import est.driver.json.OrderRequest;
import est.driver.json.ReferenceAreaRequest;
import est.driver.json.SetParkingRequest;
import est.driver.model.Order;
import est.driver.plus.R;
import est.driver.user.Driver;
import est.driver.user.GraphicSettings;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 \\
  \\  Taxometr
  //
 //
 */
public class FTaxometr extends SlidesFragment
{
	/**
	 * Pixels per dp, set in onCreateView by converting 100 dp and dividing by 100 (a density of
	 * 2.0 gives 2.0). It is static, so every instance shares the last value set; updateIdleBar
	 * uses it to scale its 0..50 offset into pixels.
	 */
	static float pixelScale = 1;

	/**
	 * One animation object is reused for every cents change; setRange resets its progress before
	 * each start.
	 */
	CentsAnimation centsAnimation = new CentsAnimation();

	// Seconds ticks
	Handler handler;
	
	// Indicator
	ImageView indicator2;
	/**
	 * Flipped on every updateIndicator call, so the status light alternates between grey and a
	 * colour once per tick.
	 */
	boolean blinkOn;
	/**
	 * Shown only in activity mode 1 when a phone string is present; setDriverName fills the three
	 * text views from its space-separated parts.
	 */
	LinearLayout driverNameLayout;
	TextView driverName1, driverName2, driverName3;
	
	// Titles
	View titlesView;
	
	/**
	 * Holds the portrait root in portrait and the left panel in landscape; applyActionBarPadding
	 * pads it in both orientations.
	 */
	LinearLayout leftPanel;
	/**
	 * Non-null only in landscape, which is the only orientation in which applyActionBarPadding
	 * touches it.
	 */
	FrameLayout sliderLayout;

	/**
	 * Frames whose visibility depends on the size of the amount, so leading digit positions are
	 * hidden for small fares; totalCents is visible only below 100.
	 */
	FrameLayout totalNum1, totalNum2, totalNum3, totalNum4, totalCents;
	/**
	 * Separate cents display driven by centsAnimation, visible only for amounts from 100 up to but
	 * not including 1000.
	 */
	ImageView kopeck1, kopeck2;
	ImageView txmRight;
	//							  1	  2	  3	  4	  5	  6	   k1  k2
	ImageView[] mainDigits = new ImageView[8], shadowDigits = new ImageView[8];
	/**
	 * One listener per digit position, created in onCreateView with its index so an end callback
	 * knows which digit finished; remainingDuration and forward are overwritten by animateDigit
	 * before each step.
	 */
	Roll1_AnimationListener[] roll1Listeners = new Roll1_AnimationListener[8];
	Roll2_AnimationListener[] roll2Listeners = new Roll2_AnimationListener[8];
	/**
	 * Read from the fragment arguments in onCreate; the code branches on 0 and 1 for tracker
	 * start, pages, name display and cost handling.
	 */
	int activityMode = 0;
	/**
	 * Written only by updateIdleState and updateIdleBar, using the 0 to 3 meanings listed above
	 * updateIdleState.
	 */
	int idleState = 0;

	/**
	 * Null until the first tick after onCreateView, so flashSlider applies the first state without
	 * the green flash.
	 */
	Boolean lastSliderState = null;
	
	/**
	 * Created in onResume and cancelled in onPause, so ticks run only while the fragment is
	 * resumed.
	 */
	ScheduledFuture<?> tickTask = null;
	ScheduledExecutorService executor;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Without valid arguments the fragment navigates back and returns early, so handler is
		// never created; the tick task checks it for null before posting.
		Bundle state = getArguments();
		if(isMissingState(state)) { super.navigateBack(); return; }

		// Seconds ticks from infinite thread
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Runs on the looper of the thread that ran onCreate, so the view updates below
				// happen on that thread rather than on the executor thread.
				TripTracker gps = getGpsManager();
				// The displayed amount and slider state change only while the tracker state is 1;
				// in other states ticks leave the screen as it is.
				if(gps.state == 1) {
					double newTotal = gps.getCurrentCost();
					updateDisplayedValue(newTotal, false);
					boolean gpsFix = gps.isFixAccepted();
					flashSlider(gpsFix);
				}
			}
		};
		
		// Must be set before onCreateView and setupAdapter, which both branch on it.
		activityMode = state.getInt("activityMode");
		
		int curAcevityState = getUser().driverState.getConnectionState();
		// Mode 0 with connection state -100 starts a fresh track under the label "bombilo",
		// connection state 4 starts one under "1", and every other case resumes the existing
		// track.
		if(activityMode == 0 && curAcevityState == -100) {
			getGpsManager().start("bombilo", null, null, 0);
		}
		else if(curAcevityState == 4) {
			getGpsManager().start("1", null, null, 0);
		}
		else {
			getGpsManager().resume();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Every view field used by the update methods is bound from this layout below; the update
		// methods assume they are non-null.
		View view = inflater.inflate(R.layout.f_taxometr, container, false);
		initViews(view);
		//
		// Taxometer scale (to convert px to picture-px)
		pixelScale = (float) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()) / 100;
		// Reset
		lastSliderState = null;

		// Digits
		mainDigits[0] = (ImageView)view.findViewById(R.id.ivNum1);
		// Indices 0 to 5 are the integer digits from hundred-thousands down to units, and 6 and 7
		// are the two cent digits; the c-suffixed shadow view at the same index shows the incoming
		// digit during a roll.
		mainDigits[1] = (ImageView)view.findViewById(R.id.ivNum2);
		mainDigits[2] = (ImageView)view.findViewById(R.id.ivNum3);
		mainDigits[3] = (ImageView)view.findViewById(R.id.ivNum4);
		mainDigits[4] = (ImageView)view.findViewById(R.id.ivNum5);
		mainDigits[5] = (ImageView)view.findViewById(R.id.ivNum6);
		mainDigits[6] = (ImageView)view.findViewById(R.id.ivCent1);
		mainDigits[7] = (ImageView)view.findViewById(R.id.ivCent2);
		
		shadowDigits[0] = (ImageView)view.findViewById(R.id.ivNum1c);
		shadowDigits[1] = (ImageView)view.findViewById(R.id.ivNum2c);
		shadowDigits[2] = (ImageView)view.findViewById(R.id.ivNum3c);
		shadowDigits[3] = (ImageView)view.findViewById(R.id.ivNum4c);
		shadowDigits[4] = (ImageView)view.findViewById(R.id.ivNum5c);
		shadowDigits[5] = (ImageView)view.findViewById(R.id.ivNum6c);
		shadowDigits[6] = (ImageView)view.findViewById(R.id.ivCent1c);
		shadowDigits[7] = (ImageView)view.findViewById(R.id.ivCent2c);
				
		totalNum1 = (FrameLayout)view.findViewById(R.id.flTNum1);
		totalNum2 = (FrameLayout)view.findViewById(R.id.flTNum2);
		totalNum3 = (FrameLayout)view.findViewById(R.id.flTNum3);
		totalNum4 = (FrameLayout)view.findViewById(R.id.flTNum4);
		totalCents = (FrameLayout)view.findViewById(R.id.flCents);
		
		speedDigit1 = (ImageView)view.findViewById(R.id.ivSpeed1);
		speedDigit2 = (ImageView)view.findViewById(R.id.ivSpeed2);
		speedDigit3 = (ImageView)view.findViewById(R.id.ivSpeed3);
		
		timeDigit1 = (ImageView)view.findViewById(R.id.ivTime1);
		timeDigit2 = (ImageView)view.findViewById(R.id.ivTime2);
		timeDigit3 = (ImageView)view.findViewById(R.id.ivTime3);
		timeDigit4 = (ImageView)view.findViewById(R.id.ivTime4);
		timeDigit5 = (ImageView)view.findViewById(R.id.ivTime5);
		timeDigit6 = (ImageView)view.findViewById(R.id.ivTime6);
		timeColon = (ImageView)view.findViewById(R.id.ivTimeC);
		
		idleIcon = (ImageView)view.findViewById(R.id.ivIdleIcon);
		idleTimeText = (TextView)view.findViewById(R.id.tvIdleTime);
		
		distDigit1 = (ImageView)view.findViewById(R.id.ivDist1);
		distDigit2 = (ImageView)view.findViewById(R.id.ivDist2);
		distDigit3 = (ImageView)view.findViewById(R.id.ivDist3);
		distDigit4 = (ImageView)view.findViewById(R.id.ivDist4);
		distDigit5 = (ImageView)view.findViewById(R.id.ivDist5);
		
		speedLayout = (LinearLayout)view.findViewById(R.id.llSpeed);
		
		idleFrame = (FrameLayout)view.findViewById(R.id.flIdle);
		checkFrame = (FrameLayout)view.findViewById(R.id.flCheck);
		idleBarFill = (ImageView)view.findViewById(R.id.ivIdleBarFill);
		idleBarFrame = (FrameLayout)view.findViewById(R.id.flIdleBar);
		
		kopeck1 = (ImageView)view.findViewById(R.id.ivKop1);
		kopeck2 = (ImageView)view.findViewById(R.id.ivKop2);
		
		// Tapping the idle frame starts or ends a tracker stop through toggleIdleTimer.
		idleFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleIdleTimer();
			}
		});

		// Tapping the check frame pauses tracking and opens the trip summary.
		checkFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCurrentOrder();
			}
		});
		
		driverNameLayout = (LinearLayout)view.findViewById(R.id.llDriverFIO);
		driverName1 = (TextView)view.findViewById(R.id.tvDriverFIO1);
		driverName2 = (TextView)view.findViewById(R.id.tvDriverFIO2);
		driverName3 = (TextView)view.findViewById(R.id.tvDriverFIO3);
		
		
	    // Init listeners
	    for(int i = 0; i < roll1Listeners.length; i++) {
	    	// Listeners are reused for every step of every roll on their digit, so they are
	    	// created once per view creation rather than per animation.
	    	roll1Listeners[i] = new Roll1_AnimationListener();
	    	roll1Listeners[i].index = i;
	    	roll2Listeners[i] = new Roll2_AnimationListener();
	    	roll2Listeners[i].index = i;
	    }

	    
		txmRight = (ImageView)view.findViewById(R.id.ivTxmRight);
	    
	    titlesView = (View)view.findViewById(R.id.vpiTitles);
		
	    // Indicator
	    indicator2 = (ImageView)view.findViewById(R.id.ivIndicator);
	    // The same orientation test is repeated in applyActionBarPadding, which relies on
	    // sliderLayout being set exactly when this test is false.
	    int mode = getEstActivity().getResources().getConfiguration().orientation;
	    boolean portraitMode = mode == Configuration.ORIENTATION_PORTRAIT;

		if(portraitMode)
		{
			leftPanel = (LinearLayout)view.findViewById(R.id.taxometr_portrait_root);
			sliderLayout = null;
		}
		else {
			leftPanel = (LinearLayout)view.findViewById(R.id.aLeftPanel);
			sliderLayout = (FrameLayout)view.findViewById(R.id.taxometrSliderLayout);
		}

		// Init money on screen
	    updateDisplayedValue(0, true);
	    
	    // Handle contra mode
	    View normalPlace = view.findViewById(R.id.llTaxometerPlaceNormal);
	    // The contra placement replaces the normal one only in mode 1 when the current order
	    // reports a trade; every other case shows the normal placement.
	    View contraPlace = view.findViewById(R.id.llTaxometerPlaceContra);
	
	    Driver user = getUser();
	    if(activityMode == 1 && user.orderQueue.current != null && user.orderQueue.current.hasTrade()) {
	    	normalPlace.setVisibility(View.GONE);
	    	contraPlace.setVisibility(View.VISIBLE);
	    } else {
	    	normalPlace.setVisibility(View.VISIBLE);
	    	contraPlace.setVisibility(View.GONE);
	    }
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Refreshes the name before the ticks start, so it reflects any driver change made while
		// paused.
		refreshDriverName();

		TripTracker gps = getGpsManager();
		// Unless the tracker state is 2, the current cost is drawn at once without animation, so
		// resuming does not roll the drums up from the previous value.
		if(gps.state != 2) {
			updateDisplayedValue(gps.getCurrentCost(), true);
		}
		// A new pool is needed on every resume because onPause shuts the previous one down; the
		// first tick comes one second after resuming.
		executor = Executors.newScheduledThreadPool(2);
        tickTask = executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
            	// The pool thread only posts an empty message; all view work is done by
            	// handleMessage on the handler's thread.
            	if(handler != null) {
            		handler.sendEmptyMessage(0);
            	}
            }
        }, 1000, 1000, TimeUnit.MILLISECONDS);
	}
	
	@Override
	public BaseFragment createInstance()
	{
		return this.copyInstance();
	}
	
	@Override
	public void applyActionBarPadding()
	{
		super.applyActionBarPadding();
		// In landscape the slider is padded by the action bar height scaled by
		// getOrientationFactor, while the left panel gets the unscaled height in both
		// orientations.
		int abHeight = getActionBarHeight();
	    int mode = getEstActivity().getResources().getConfiguration().orientation;
	    boolean portraitMode = mode == Configuration.ORIENTATION_PORTRAIT;
		if(portraitMode) 
		{
			leftPanel.setPadding(0, abHeight, 0, 0);
		} 
		else 
		{			
			leftPanel.setPadding(0, abHeight, 0, 0);
			sliderLayout.setPadding(0, (int) (abHeight * getOrientationFactor()), 0, 0);
		}
	}

	@Override
	public BaseFragment newInstance()
	{
		
		return new FTaxometr();
	}

	@Override
	void setupAdapter()
	{
		// The map page is added whenever the preference is zero or more, which includes the
		// default of 0.
		int mapSource = getPreferences().getInt("mapSource", 0);
		if(mapSource >= 0) {
			adapter.addFragment(new MapFragment2());
		}
		// Mode 0 adds only the tariff page after the map.
		if(activityMode == 0)
		{
			adapter.addFragment(new TariffFragment());
		}
		else if(activityMode == 1)
		{
			Driver user = getUser();
		    // The value from getStartTime is the key passed to findGroup; a zero value or a
		    // missing group falls through to the area page unless a dispatch is pending.
		    long orderId = user.driverState.getStartTime();
		    ReferenceAreaRequest are = user.tariffCache.findGroup(orderId);
		    
		    // The orders page replaces the area page when a dispatch is pending or when the group
		    // found has type 2.
		    if(user.orderQueue.hasPendingDispatch() || (orderId != 0 && are != null && are.getType() == 2)) {
		    	adapter.addFragment(new OrdersFragment2());
		    } else {
		    	adapter.addFragment(new AreaFragment());		    
		    }
	   		adapter.addFragment(new TariffFragment()); 
			// The address page is left out when the connection state is 4; the tariff page is
			// added in every mode 1 case.
			if(user.driverState.getConnectionState() != 4) 
			{
				adapter.addFragment(new AddressFragment()); 
			}
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();		
		if (tickTask != null)
        {
            // Cancelling with interruption and shutting down the pool stops further ticks; the
            // fields are then cleared so onResume builds fresh ones.
            tickTask.cancel(true);
        }
        if (executor != null)
        {
            executor.shutdownNow();
        }
        executor = null;
        tickTask = null;		
        if (handler != null)
    	{
			// Drops any tick message already queued, so no update runs after the pause.
			handler.removeMessages(0);
		}
	}

	void refreshDriverName()
	{
		Driver driver = getUser();
		// Without a driver the name views are left unchanged.
		if(driver == null) return;
		setDriverName(driver);
	}

	void setDriverName(Driver user)
	{
		if(driverNameLayout == null) return;
		// The phone string is split on single spaces into at most three views: "A B" fills the
		// first two and blanks the third, and any fourth part is ignored.
		String fio = user.driverState.getDriverPhone();
		
		// Hidden in mode 0 or when there is no phone string, leaving the old texts in place.
		if (activityMode == 0 || fio == null) 
		{
			driverNameLayout.setVisibility(View.GONE);
			return; 
		}

		driverNameLayout.setVisibility(View.VISIBLE);
		
		String[] names = fio.split(" ");
		int count = names != null ? names.length : 0;
		
		if(count > 0) driverName1.setText(names[0]);
		else driverName1.setText("");

		if(count > 1) driverName2.setText(names[1]);
		else driverName2.setText("");
		
		if(count > 2) driverName3.setText(names[2]);
		else driverName3.setText("");
	}
	
	// \\ Animation
	public class CentsAnimation extends Animation implements AnimationListener
	{
		int fromValue = 0;
		int toValue = 0;
		
		float progress;
		
		public CentsAnimation()
		{
			// Runs for 900 ms with linear timing and a single run; fillAfter is off because the
			// digit images are set directly rather than by a transformation.
			this.setDuration(900);
			this.setRepeatCount(0);
			this.setFillAfter(false);
			this.setInterpolator(new LinearInterpolator());
			this.setAnimationListener(this);
		}

		/**
		 * Takes whole amounts in hundredths; only the last two digits are drawn, after % 100 in
		 * applyTransformation.
		 */
		public void setRange(int fromValue, int toValue)
		{
			this.fromValue = fromValue;
			this.toValue = toValue;
			
			// A lower target is moved up by 100 so the count runs forward through the wrap: from
			// 95 to 3 becomes 95 to 103, drawn as 95..99, 00..03.
			if(this.toValue < this.fromValue) this.toValue += 100;
			
			// A negative start makes sure the first frame passes the step check in
			// applyTransformation.
			progress = -1f;
		}
		
		@Override
		public void applyTransformation(float percent, Transformation transformation)
		{
			// Redraws only after progress has advanced by at least 0.1, which limits the count to
			// about ten image changes per run.
			if(percent - progress < 0.1f) return;
			// Frames from 0.9 on are snapped to the full range so the final value is reached
			// exactly when such a frame is drawn.
			if(percent >= 0.9f) percent = 1f;
			
			progress = percent;
	
			// Example: from 51250 to 51275 at percent 0.4 gives 51260, and % 100 gives 60, drawn
			// as 6 and 0.
			int value = (int)(fromValue + (toValue - fromValue) * percent) % 100;
			int n1 = value / 10;
			int n2 = value % 10;
			
			kopeck1.setImageResource(txNaDigits[n1]);
			kopeck2.setImageResource(txNaDigits[n2]);
		}
			
		@Override
		public void onAnimationStart(Animation animation){}
		
		@Override
		public void onAnimationRepeat(Animation n){}
		
		@Override
		public void onAnimationEnd(Animation animation) {}
		
	}
	
	/**
	 * Handles the main digit view of a roll pair; together with Roll2_AnimationListener it
	 * advances the digit only after both halves of a step finish.
	 */
	public class Roll1_AnimationListener implements AnimationListener 
	{
		int remainingDuration;
		boolean forward;
		int index;
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// The half that ends first hides its own view and waits; the half that ends second
			// calls stepDigit, so each step advances the digit exactly once.
			roll1Busy[index] = false;
			if(! roll2Busy[index]) {
				stepDigit(index, remainingDuration, forward);
			}
			else {
				mainDigits[index].setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {}

		@Override
		public void onAnimationStart(Animation animation) 
		{
			// Cent positions use the cents set; integer positions use tx6, txS, txM or txB
			// depending on whether digit 0, 1 or 2 of currentDigits is the first non-zero one. For
			// example 1234 has digits 0,0,1,2,3,4, so txM is used.
			int res = index >= 6 ? 
					(txCDigits[currentDigits[index]]) : 
					(currentDigits[0] == 0 ? (currentDigits[1] == 0 ? (currentDigits[2] == 0 ? txBDigits[currentDigits[index]] 
								: txMDigits[currentDigits[index]])
								: txSDigits[currentDigits[index]])
								: tx6Digits[currentDigits[index]]);
			mainDigits[index].setImageResource(res);
		}	
	}
	
	/**
	 * Handles the shadow view, which shows the digit arriving during the step.
	 */
	public class Roll2_AnimationListener implements AnimationListener 
	{
		int remainingDuration;
		boolean forward;
		int index;

		@Override
		public void onAnimationEnd(Animation animation) 
		{
			roll2Busy[index] = false;
			if(! roll1Busy[index]) {
				stepDigit(index, remainingDuration, forward);
			}
			else {
				shadowDigits[index].setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {}

		@Override
		public void onAnimationStart(Animation animation) 
		{
			// The incoming digit is the next one when rolling forward and the previous one
			// backward, wrapping 9 to 0 and 0 to 9.
			int dd = currentDigits[index] + (forward ? 1 : -1);
			if(dd == 10) dd = 0;
			if(dd == -1) dd = 9;
			// Unlike Roll1_AnimationListener, the style set here is chosen from shownDigits rather
			// than currentDigits.
			int res = index >= 6 ? 
					(txCDigits[dd]) :
					(shownDigits[0] == 0 ? (shownDigits[1] == 0 ? (shownDigits[2] == 0 ? txBDigits[dd] 
							: txMDigits[dd])
							: txSDigits[dd])
							: tx6Digits[dd]);
			shadowDigits[index].setImageResource(res);
		}	
	}
	
	// \\ Data
	double totalValue = 0;
	/**
	 * Amount shown before the latest update; it decides the roll direction and the start of the
	 * cents count.
	 */
	double previousValue = 0;
	/**
	 * Digit drawn on each drum right now, which moves one step per finished roll pair.
	 */
	int[] currentDigits = new int[8];
	/**
	 * Digit the current run of rolls on each drum is heading to; it is copied from targetDigits
	 * only when the drum is free or settles.
	 */
	int[] shownDigits = new int[8];
	/**
	 * Latest requested digits, which may run ahead of shownDigits while a drum is still rolling.
	 */
	int[] targetDigits = new int[8];
	/**
	 * Set for both halves before a roll starts and cleared by each half's end callback; a digit
	 * counts as free only when both flags are false.
	 */
	boolean[] roll1Busy = new boolean[8], roll2Busy = new boolean[8];
	
	// Taxo digits
	final int[] txMDigits = {
		R.drawable.tx_0m, R.drawable.tx_1m, R.drawable.tx_2m, R.drawable.tx_3m, R.drawable.tx_4m, 
		R.drawable.tx_5m, R.drawable.tx_6m, R.drawable.tx_7m, R.drawable.tx_8m, R.drawable.tx_9m};
	
	final int[] txSDigits = {
		R.drawable.tx_0s, R.drawable.tx_1s, R.drawable.tx_2s, R.drawable.tx_3s, R.drawable.tx_4s, 
		R.drawable.tx_5s, R.drawable.tx_6s, R.drawable.tx_7s, R.drawable.tx_8s, R.drawable.tx_9s};
	
	final int[] txBDigits = {
		R.drawable.tx_0b, R.drawable.tx_1b, R.drawable.tx_2b, R.drawable.tx_3b, R.drawable.tx_4b, 
		R.drawable.tx_5b, R.drawable.tx_6b, R.drawable.tx_7b, R.drawable.tx_8b, R.drawable.tx_9b};

	final int[] tx6Digits = {
		R.drawable.tx_06, R.drawable.tx_16, R.drawable.tx_26, R.drawable.tx_36, R.drawable.tx_46, 
		R.drawable.tx_56, R.drawable.tx_66, R.drawable.tx_76, R.drawable.tx_86, R.drawable.tx_96};

	final int[] txCDigits = {
		R.drawable.tx_0c, R.drawable.tx_1c, R.drawable.tx_2c, R.drawable.tx_3c, R.drawable.tx_4c, 
		R.drawable.tx_5c, R.drawable.tx_6c, R.drawable.tx_7c, R.drawable.tx_8c, R.drawable.tx_9c};
	
	/**
	 * Cent digits for the separate kopeck views, drawn by centsAnimation and by the immediate path
	 * of updateDisplayedValue.
	 */
	final int[] txNaDigits = {
		R.drawable.tx_0na, R.drawable.tx_1na, R.drawable.tx_2na, R.drawable.tx_3na, R.drawable.tx_4na, 
		R.drawable.tx_5na, R.drawable.tx_6na, R.drawable.tx_7na, R.drawable.tx_8na, R.drawable.tx_9na};

	// Time and distance
	final int[] lsmDigits = {
		R.drawable.lsm_0, R.drawable.lsm_1, R.drawable.lsm_2, R.drawable.lsm_3, R.drawable.lsm_4, 
		R.drawable.lsm_5, R.drawable.lsm_6, R.drawable.lsm_7, R.drawable.lsm_8, R.drawable.lsm_9, 
		R.drawable.lsm_base, };
	
	/**
	 * lsmDigits has eleven entries; index 10 is the base image, used below to blank leading zeros
	 * in time and distance.
	 */
	ImageView speedDigit1, speedDigit2, speedDigit3;
	ImageView timeDigit1, timeDigit2, timeDigit3, timeDigit4, timeDigit5, timeDigit6, timeColon;
	ImageView distDigit1, distDigit2, distDigit3, distDigit4, distDigit5;
	TextView idleTimeText;
	LinearLayout speedLayout;
	FrameLayout idleFrame;
	ImageView idleIcon;
	
	FrameLayout checkFrame;
	ImageView idleBarFill;
	FrameLayout idleBarFrame;
	
	void updateDisplayedValue(double totalValue, boolean immediate) 
	{
		// Without a driver nothing is updated, not even the indicator.
		Driver user = getUser();
		if(user == null) return;
		
		// Managment
		if(activityMode == 1 && user.driverState.getConnectionState() != 4 && 
				user.orderQueue.current != null && ! user.orderQueue.current.hasTrade())
		{
			// Only in mode 1, with connection state not 4 and a current order without a trade, the
			// order's money sum can raise the tracker total. With calc mode 2 and
			// correctCostCounting, example money 300, cdtu 10, flat factor 5, downtime 2 and
			// tracker idle cost 4 give 300 + 2 × 15 + 4 = 334. Without cost totals the money sum
			// alone is used; other calc modes leave the tracker total.
			Float screenValue;
			float newNewValue;
			if(user.orderQueue.current.getDriverCostTotals() != null) {
				if(user.orderQueue.current.getDriverCostTotals().getCostCalcMode() == 2 && user.orderQueue.current.correctCostCounting) {
					// Front shown cost
					screenValue = user.orderQueue.current.getMoneySum();
					
					if(screenValue != null) {
					
						double front = user.orderQueue.current.getDriverCostTotals().getCdtu();
						double idle = user.orderQueue.current.getServiceTotals().flatFactor;
						double idleCoeff = user.orderQueue.current.getDownTime();
						
						float service = (float) (idleCoeff * (front + idle));						
						TripTracker gps = getGpsManager();
						float mountaintravel = gps != null ? (float) gps.getIdleCost() : 0;
						
						newNewValue = screenValue + service + mountaintravel;
						
						if(newNewValue > totalValue) totalValue = newNewValue;
					}
				}
			} else {
				screenValue = user.orderQueue.current.getMoneySum();
				if(screenValue != null && screenValue > totalValue) {
					totalValue = screenValue;
				}
			}
		}
		
		// Called once per update, so the blink rate follows the tick rate.
		updateIndicator();
		
		double newValue = totalValue;
		// Negative totals are clamped to zero before anything is drawn.
		if(newValue < 0) newValue = 0;
		
		previousValue = this.totalValue;
		// The small nudge keeps the truncation to cents below from dropping a cent when a value is
		// stored just under its decimal value.
		this.totalValue = newValue + 0.0005f;

		boolean up;
		
		// The direction of every roll in this update comes from this one comparison with the
		// previous amount.
		if(this.totalValue >= previousValue)
		{
			up = true;
		}
		else
		{
			up = false;
		}
		
		int tm = (int) this.totalValue;
		// Example: 123.456 becomes 123.4565, giving 123 and 45; cents are then clamped to 0..99.
		int tc = (int) ((this.totalValue - tm) * 100.0f); // Val as XXX.YY, cint = YY
		if(tc < 0 ) tc = 0;
		if(tc > 99) tc = 99;
		
		// Only the last six integer digits are kept, so 1234567 is drawn as 234567.
		int val = (int) this.totalValue % 1000000; // Keep six integer digits
		
		// \\ Position
		totalNum1.setVisibility(this.totalValue >= 100000 ? FrameLayout.VISIBLE : FrameLayout.GONE);		
		// Each leading frame appears once the amount reaches its power of ten: 2500 shows the
		// frames for 1000 and 100 but not those for 10000 and 100000.
		totalNum2.setVisibility(this.totalValue >= 10000 ? FrameLayout.VISIBLE : FrameLayout.GONE);		
		totalNum3.setVisibility(this.totalValue >= 1000 ? FrameLayout.VISIBLE : FrameLayout.GONE);		
		totalNum4.setVisibility(this.totalValue >= 100 ? FrameLayout.VISIBLE : FrameLayout.GONE);		
		totalCents.setVisibility(this.totalValue < 100 ? FrameLayout.VISIBLE : FrameLayout.GONE);		
	
		// \\ Position right
		if(this.totalValue < 100 || this.totalValue >= 1000)
		{
			// The narrow right piece without kopeck views is used below 100 and from 1000 up; the
			// wide one with kopeck views only in between.
			txmRight.setImageResource(R.drawable.txm_right_narrow);
			kopeck1.setVisibility(ImageView.GONE);
			kopeck2.setVisibility(ImageView.GONE);
		}
		else 
		{
			txmRight.setImageResource(R.drawable.txm_right_wide);
			kopeck1.setVisibility(ImageView.VISIBLE);
			kopeck2.setVisibility(ImageView.VISIBLE);
		}
	
		// Immediate mode, and primitive graphics in every case, set all three digit arrays to the
		// same value and clear the busy flags, so every drum is idle afterwards.
		if(immediate  || GraphicSettings.isPrimitiveGraphic()) {
			// Immediate set of all digits without animation
			currentDigits[0] = val/100000;
			// Example: val 4321 with 45 cents gives digits 0,0,4,3,2,1,4,5.
			currentDigits[1] = (val%100000)/10000;
			currentDigits[2] = (val%10000)/1000;
			currentDigits[3] = (val%1000)/100;
			currentDigits[4] = (val%100)/10;
			currentDigits[5] = val%10;
			currentDigits[6] = tc/10;
			currentDigits[7] = tc%10;
			
			for(int i = 0; i < 8; i++) 
			{
				shownDigits[i] = currentDigits[i];
				targetDigits[i] = currentDigits[i];
				
				roll1Busy[i] = false;
				roll2Busy[i] = false;
				
				resetDigit(i);
			}
			
			// The kopeck images are set only when those views are visible, that is for amounts
			// from 100 to below 1000.
			if(kopeck1.getVisibility() == ImageView.VISIBLE) {
				Integer.toString(tc);
				int n1 = tc / 10;
				int n2 = tc % 10;
				kopeck1.setImageResource(txNaDigits[n1]);
				kopeck2.setImageResource(txNaDigits[n2]);
			}	
			
			// Speed, time and idle views follow the same immediate choice as the drums.
			updateSpeedAndTime(true);	
			updateIdleState(true);	
		} 
		else 
		{
			if(kopeck1.getVisibility() == ImageView.VISIBLE) 
			{		
				// The range is in hundredths of the whole amount: going from 512.30 to 512.75
				// counts 51230 to 51275.
				centsAnimation.setRange((int) (previousValue * 100), (int) (this.totalValue * 100));
				kopeck1.startAnimation(centsAnimation);
			}
					
			// Set new target digits
			targetDigits[0] = val/100000;
			// Drums still rolling keep their current run; their new target waits here until
			// stepDigit settles them.
			targetDigits[1] = (val%100000)/10000;
			targetDigits[2] = (val%10000)/1000;
			targetDigits[3] = (val%1000)/100;
			targetDigits[4] = (val%100)/10;
			targetDigits[5] = val%10;
			targetDigits[6] = tc/10;
			targetDigits[7] = tc%10;
			
			// Once one drum changes, every later free drum also rolls even if its digit is
			// unchanged; with equal digits animateDigit counts 10 steps, a full turn. Drum 0 gets
			// 1000 ms and each later drum 40 ms less, down to 720 ms for drum 7.
			boolean steps = false;
			for(int i = 0; i < 8; i++) {		
				if(! roll1Busy[i] && ! roll2Busy[i]) {
					shownDigits[i] = targetDigits[i];
					if(currentDigits[i] != shownDigits[i] || steps) {
						animateDigit(i, 1000 - 40 * i, up);
						steps = true;
					}
				}
			}
			
			updateSpeedAndTime(false);	
			updateIdleState(false);	
		}
	}

	void updateIndicator()
	{
		// The light is grey on every other call; on the others it is green when a fix arrived
		// within the last 3000 ms and red otherwise, including when there is no tracker.
		if(blinkOn)
		{
			indicator2.setImageResource(R.drawable.taxo_status_light_grey);			
			blinkOn = false;
		}
		else
		{
			blinkOn = true;
			boolean gpsCheck = true;
			TripTracker gps = getGpsManager();
			if(gps != null && gps.timeSinceLastFix() <= 3000)
			{
				gpsCheck = false;
			}
				
			indicator2.setImageResource(gpsCheck? R.drawable.taxo_status_light_red : R.drawable.taxo_status_light_green);
		}
	}
	
	void resetDigit(int i) {
		// Draws currentDigits[i] with no animation, choosing the style from the leading digits of
		// shownDigits, and hides the shadow so only the main view shows.
		int resId = i >= 6 ? txCDigits[currentDigits[i]] : 
					(shownDigits[0] == 0 ? (shownDigits[1] == 0 ? (shownDigits[2] == 0 ? txBDigits[currentDigits[i]] 
								: txMDigits[currentDigits[i]])
								: txSDigits[currentDigits[i]])
								: tx6Digits[currentDigits[i]]);
		mainDigits[i].setImageResource(resId);
		mainDigits[i].setVisibility(ImageView.VISIBLE);
		shadowDigits[i].setVisibility(ImageView.INVISIBLE);
	}
	
	void animateDigit(int n, int duration, boolean up) {
		int fromValue, toValue;
		// The step count is the forward distance from currentDigits to shownDigits when rolling
		// up, and from shownDigits to currentDigits when rolling down, wrapping past 9. For
		// example current 7 and target 2 rolling up give 5 steps: 8, 9, 0, 1, 2.
		if(up) {
			fromValue = shownDigits[n];
			toValue = currentDigits[n];
		} else {
			fromValue = currentDigits[n];
			toValue = shownDigits[n];
		}
		
		int diff = fromValue - toValue;
		if(diff <= 0) diff += 10;
		if(diff < 0 ) return;
		
		// Each step gets an equal share of what is left: 1000 ms over 4 steps gives 250 ms, then
		// 750 ms over the 3 remaining steps gives 250 ms again, because stepDigit passes the
		// remainder back here.
		int duration2 = duration / diff;
		// Fresh animations are loaded for each step, with forward or back variants chosen by
		// direction.
		Animation roll1 = AnimationUtils.loadAnimation(getEstActivity(), 
				up ? R.anim.roll1 : R.anim.roll1back);
		
		roll1.setDuration(duration2);
		
		Animation roll2 = AnimationUtils.loadAnimation(getEstActivity(), 
				up ? R.anim.roll2 : R.anim.roll2back);
		roll2.setDuration(duration2);
		
		duration = duration - duration2;
		roll1Listeners[n].remainingDuration = duration;
		roll1Listeners[n].forward = up;
		roll1.setAnimationListener(roll1Listeners[n]);
		
		roll2Listeners[n].remainingDuration = duration;
		roll2Listeners[n].forward = up;
		roll2.setAnimationListener(roll2Listeners[n]);
		
		// Both flags are set before either animation starts, so the end callbacks can tell which
		// half finishes last.
		roll1Busy[n] = true;
		roll2Busy[n] = true;
		
		mainDigits[n].startAnimation(roll1);
		shadowDigits[n].startAnimation(roll2);
	}
	
	void stepDigit(int n, int duration, boolean up) {
		// Moves the drum one step in the given direction with wrap, then either settles it or
		// starts the next step.
		int d = currentDigits[n];
		
		d += up ? 1 : -1;
		if(d == 10) d = 0;
		if(d == -1) d = 9;
		currentDigits[n] = d;
		
		// On reaching the run's end the drum is redrawn statically; if targetDigits changed
		// meanwhile, a new run starts toward it.
		if(currentDigits[n] == shownDigits[n]) {
			roll1Busy[n] = false;
			roll2Busy[n] = false;
			
			resetDigit(n);
			
			if(currentDigits[n] != targetDigits[n]) {
				// Check direction
				float currentValue = currentDigits[0] * 100000 +
						currentDigits[1] * 10000 +
						currentDigits[2] * 1000 +
						currentDigits[3] * 100 +
						currentDigits[4] * 10 +
						currentDigits[5] + 
						currentDigits[6] * 0.1f + 
						currentDigits[7] * 0.01f;

				float targetValue = targetDigits[0] * 100000 +
						targetDigits[1] * 10000 +
						targetDigits[2] * 1000 +
						targetDigits[3] * 100 +
						targetDigits[4] * 10 +
						targetDigits[5] + 
						targetDigits[6] * 0.1f + 
						targetDigits[7] * 0.01f;
				
				up = targetValue > currentValue;
				shownDigits[n] = targetDigits[n];
				animateDigit(n, 1000 - 40*n, up); 
			}
		} else {
			animateDigit(n, duration, up);
		}		
	}
	
	void updateSpeedAndTime(boolean duringSpeedometer) {
		TripTracker gps = getGpsManager();
    	
    	int speedValue = (int)gps.speedNow; 
    	int timeValue = (int)gps.getDurationSeconds();
    	double distValue = gps.totalDistance;
    	
    	// Example: speed 7 gives 0, 0, 7, and the tens slot is set to index 10, the blank base
    	// image, so a single digit shows.
    	int n1 = speedValue / 100;
    	int n2 = (speedValue % 100) / 10;
    	int n3 = speedValue % 10;
    	
        if(n2 == 0 && n1 == 0) n2 = 10;
        
        // Index 10 of both sets is the same base image, used for blank positions.
        int[] baseDigits = {
        		R.drawable.lcd_0, R.drawable.lcd_1, R.drawable.lcd_2, R.drawable.lcd_3, R.drawable.lcd_4 ,
			   	R.drawable.lcd_5, R.drawable.lcd_6, R.drawable.lcd_7, R.drawable.lcd_8, R.drawable.lcd_9,
				R.drawable.lcd_base
        };
        
        int[] greenDigits = {
        		R.drawable.g_lcd_0, R.drawable.g_lcd_1, R.drawable.g_lcd_2, R.drawable.g_lcd_3, R.drawable.g_lcd_4 ,
			   	R.drawable.g_lcd_5, R.drawable.g_lcd_6, R.drawable.g_lcd_7, R.drawable.g_lcd_8, R.drawable.g_lcd_9,
        		R.drawable.lcd_base
				};
        
        // The hundreds slot has only a "1" image or a blank, used whenever the hundreds digit is
        // above zero; green images are used while the tracker reports recent motion.
        if(! gps.recentMotion) {
        	speedDigit1.setImageResource(n1 > 0 ? R.drawable.lcd_1_s : R.drawable.lcd_1_sb);		
        	speedDigit2.setImageResource(baseDigits[n2]);
        	speedDigit3.setImageResource(baseDigits[n3]);
        } else {
        	speedDigit1.setImageResource(n1 > 0 ? R.drawable.g_lcd_1_s : R.drawable.lcd_1_sb);		
        	speedDigit2.setImageResource(greenDigits[n2]);
        	speedDigit3.setImageResource(greenDigits[n3]);
        }
        
        // Under an hour the time is drawn as minutes and seconds in four slots with slots 5 and 6
        // hidden: 754 s gives 12 and 34.
        if(timeValue < 3600) {
        	n1 = (timeValue / 60) / 10;
        	n2 = (timeValue / 60) % 10;
        	n3 = (timeValue % 60) / 10;
        	
        	if(n1 >  9) n1 = 9;
        	if(n3 > 10) n3 = 9;

            // A zero tens-of-minutes digit is blanked with index 10.
            if(n1 == 0) n1 = 10;
        	
	    	timeDigit1.setImageResource(lsmDigits[n1 < 0 ? 0 : n1]);
	    	timeDigit2.setImageResource(lsmDigits[n2 < 0 ? 0 : n2]);
	    	timeDigit3.setImageResource(lsmDigits[n3 < 0 ? 0 : n3]);
	    	timeDigit4.setImageResource(lsmDigits[(timeValue % 10) < 0 ? 0 :(timeValue % 10)]);
	    	
	    	timeDigit5.setVisibility(LinearLayout.INVISIBLE);
	    	timeDigit6.setVisibility(LinearLayout.INVISIBLE);
        } else {
        	// From an hour on, six slots show hours, minutes and seconds, with a zero
        	// tens-of-hours digit blanked: 3725 s gives blank, 1, 0, 2, 0, 5.
        	int hours = (timeValue / 60) / 60;
        	int minutes = (timeValue / 60) % 60;
        	n1 = (hours / 10); // tens of hours
        	
        	if(n1 > 9) n1 = 9;
        	if(n1 == 0) n1 = 10;

        	n2 = hours % 10;
        	n3 = minutes / 10;
        	int n4 = minutes % 10;
        	int n5 = (timeValue % 60) / 10;
        	int n6 = (timeValue % 60) % 10;
        	
	    	timeDigit1.setImageResource(lsmDigits[ n1]);
	    	timeDigit2.setImageResource(lsmDigits[ n2]);
	    	timeDigit3.setImageResource(lsmDigits[ n3]);
	    	timeDigit4.setImageResource(lsmDigits[ n4]);
	    	timeDigit5.setImageResource(lsmDigits[ n5]);
	    	timeDigit6.setImageResource(lsmDigits[ n6]);
	    	
	    	timeDigit5.setVisibility(LinearLayout.VISIBLE);
	    	timeDigit6.setVisibility(LinearLayout.VISIBLE);
        }
        
    	// Distance
        int lsmDistValue = (int) (distValue / 1000);
        // The total divided by 1000 fills four slots, capped at 9999, and the fifth slot shows the
        // next digit down: 12345 gives blank, blank, 1, 2 and 3. Each of the first three slots is
        // blanked whenever its own digit is zero.
        if(lsmDistValue > 9999) { lsmDistValue = 9999; }
        int distPart = (int) (distValue / 100) % 10;
        
        int dd1 = lsmDistValue / 1000;
        int dd2 = (lsmDistValue % 1000) / 100;
        int dd3 = (lsmDistValue % 100) / 10;
        int dd4 = (lsmDistValue % 100) % 10;
        
        if(dd1 == 0) dd1 = 10;
        if(dd2 == 0) dd2 = 10;
        if(dd3 == 0) dd3 = 10;
        
        distDigit1.setImageResource(lsmDigits[dd1]);
        distDigit2.setImageResource(lsmDigits[dd2]);
        distDigit3.setImageResource(lsmDigits[dd3]);
        distDigit4.setImageResource(lsmDigits[dd4]);
        distDigit5.setImageResource(lsmDigits[distPart]);
       
        // Idle time
        if(gps.running) {
        	// The pause time is shown as MM:SS with minutes capped at 99: 125 s gives "02:05".
        	// When the tracker is not running the text is left unchanged.
        	int idleValue = (int) gps.getPauseSeconds();
        	int idleMinutes = idleValue / 60;
        	if(idleMinutes > 99) {
        		idleMinutes = 99;
        	}
        	
        	String m1 = Integer.toString(idleMinutes / 10);
        	String m2 = Integer.toString(idleMinutes % 10);
        	String s1 = Integer.toString((idleValue % 60) / 10);
        	String s2 = Integer.toString((idleValue % 60) % 10);
        	
        	idleTimeText.setText(m1 + m2 + ":" + s1 + s2);
        }
	}
		
	// Idle timer
	
					// 0-idle button shown
					// 1-idle button hidden while moving
					// 2-idle timer running with bar
					// 3-idle timer over the limit
	
	void updateIdleState(boolean immediate) {
		// Hiding needs a speed of at least 20 and showing again needs 5 or less, so speeds in
		// between keep the current state and the button does not flicker.
		TripTracker gps = getGpsManager();
		final float smallSpeed = 20;
		final float bigSpeed = 5;
		
		float speedValue = gps.speedNow; 
		// Speeds are capped at 199 before any comparison.
		if(speedValue > 199) {
			speedValue = 199;
		}
		
		// The immediate path sets every view from the tracker alone, without looking at the
		// previous idleState.
		if (immediate) {
    	//- set imediate values, no animation
    		if (gps.running) {
        		idleFrame.setVisibility(View.VISIBLE);
        		checkFrame.setVisibility(View.VISIBLE);
        		idleFrame.setBackgroundResource(R.drawable.idle_button_active);
        		idleTimeText.setVisibility(View.VISIBLE);
        		idleBarFrame.setVisibility(View.VISIBLE);
	        	idleIcon.setVisibility(ImageView.INVISIBLE);    		
	        	
	        	// A running timer is state 3 once the tracker reports the pause as too long and
	        	// state 2 otherwise; updateIdleBar then sets the same state again.
	        	if (gps.isIdleTooLong()) {
	        		idleState = 3;
	        	}
	        	else {
	        		idleState = 2;
	        	}
	        	
	        	updateIdleBar();
        	}	
        	else {
        		idleFrame.setBackgroundResource(R.drawable.idle_button_normal);
        		idleTimeText.setVisibility(View.INVISIBLE);
        		idleBarFrame.setVisibility(View.INVISIBLE);
	        	idleIcon.setVisibility(ImageView.VISIBLE);    		
	        
	        	// When the timer is not running, the button stays visible below 20 (state 0) and
	        	// is hidden at 20 or more (state 1).
	        	if(speedValue < smallSpeed) {
	        		idleState = 0;
	        		idleFrame.setVisibility(View.VISIBLE);
	        		checkFrame.setVisibility(View.VISIBLE);
	        	}
	        	else {
	        		idleState = 1;
	        		idleFrame.setVisibility(View.INVISIBLE);
	        		checkFrame.setVisibility(View.INVISIBLE);
	        	}
	        }
		}
		else {
	    //- animate if needed
	    	if(speedValue >= smallSpeed && idleState == 0) {
	    		// Moving fast with the button shown starts one slide-out animation on both frames;
	    		// they are made invisible only when it ends.
	    		idleState = 1;
	    		
	    		Animation out = AnimationUtils.loadAnimation(getEstActivity(), R.anim.roll1back);
				out.setAnimationListener(new AnimationListener() 
				{
					@Override
					public void onAnimationEnd(Animation animation) 
					{
						idleFrame.setVisibility(View.INVISIBLE);
						checkFrame.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationStart(Animation animation) {}	
				});
				
				idleFrame.startAnimation(out);
				checkFrame.startAnimation(out);
	    	}				
	    	else if(speedValue <= bigSpeed && idleState == 1) {
	    		// Slowing to 5 or less while hidden slides both frames back in and makes them
	    		// visible when the animation ends.
	    		idleState = 0;
	    		Animation in = AnimationUtils.loadAnimation(getEstActivity(), R.anim.roll2);
				in.setAnimationListener(new AnimationListener() 
				{
					@Override
					public void onAnimationEnd(Animation animation) 
					{
						idleFrame.setVisibility(View.VISIBLE);
						checkFrame.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationStart(Animation animation) {}	
				});
				
				idleFrame.startAnimation(in);
				checkFrame.startAnimation(in);
	    	}
	    	else if ((idleState == 2 || idleState == 3) && ! gps.running) {
				// A timer that stopped outside this screen reverts the button to its normal look
				// and state 0.
				idleTimeText.setVisibility(View.INVISIBLE);
				idleBarFrame.setVisibility(View.INVISIBLE);
	        	idleIcon.setVisibility(ImageView.VISIBLE);
				idleFrame.setBackgroundResource(R.drawable.idle_button_normal);
	        	idleState = 0;
			}
	    	else if ((idleState == 0 || idleState == 1) && gps.running) {
	    		// A timer that started while the button was in state 0 or 1 switches it to the
	    		// active look; updateIdleBar moves the state to 2 or 3.
	    		idleTimeText.setVisibility(View.VISIBLE);
	        	idleIcon.setVisibility(ImageView.INVISIBLE);
	    		idleFrame.setBackgroundResource(R.drawable.idle_button_active);
	    		updateIdleBar();
	    	}
	    	else if ((idleState == 2 || idleState == 3) && gps.running) {
	    		updateIdleBar();
	    	}
		} 			
	}
		
	void updateIdleBar() {
		TripTracker gps = getGpsManager();

		// Over the limit, the fill loses all padding and covers the whole bar, and the state
		// becomes 3.
		if (gps.isIdleTooLong()) {
			idleState = 3;
			idleBarFill.setPadding(0, 0, 0, 0);
			idleBarFill.invalidate();					
		}
		else {
        	idleState = 2;

         	idleBarFrame.setVisibility(View.VISIBLE);

			float pauseTime = gps.getPauseSeconds();
			float graceTime = gps.getGraceSeconds();

         	float idleFrameOffset;
        	// Otherwise the right padding shrinks from 50 dp to 0 as the pause nears the grace
        	// time: pause 30 and grace 120 give 0.25 and an offset of 37.5, which is 75 px at a
        	// scale of 2.0. A grace of zero takes the first branch for any pause that is not
        	// negative, so the division is never reached.
        	if (pauseTime >= graceTime) {
        		idleFrameOffset = 0;
        	}
        	else {
        		float idlePart = pauseTime / graceTime;
        		idleFrameOffset = 50 - idlePart * 50;
        	}

			idleBarFill.setPadding(0, 0, (int)(idleFrameOffset * pixelScale), 0);
			idleBarFill.invalidate();				
		}
	}
	
	void toggleIdleTimer() {
		TripTracker gps = getGpsManager();
		
		// Starts a stop when the tracker is not running and ends it otherwise.
		if(! gps.running) 
			gps.beginStop();
		else 
			gps.endStop();	
		
        Driver user = getUser();
        // Without a driver the idle and time views are not refreshed after the toggle.
        if(null == user) return;        

        // The views are redrawn at once only under primitive graphics; otherwise updateIdleState
        // uses its animated transitions.
        updateIdleState(GraphicSettings.isPrimitiveGraphic());
        updateSpeedAndTime(GraphicSettings.isPrimitiveGraphic());		
	}
		 
	double parseTripValue(JSONObject jobj, String partName, String partValue) {
		// Returns the named field of the first "trip-details" entry whose "code" matches, or 0
		// when the object is null, no entry matches, or any parsing step throws. For
		// {"trip-details":[{"code":"time","sum":40}]}, the arguments "time" and "sum" give 40.
		if(jobj == null) return 0;
		
		try {
		JSONArray jarr = jobj.getJSONArray("trip-details");
		for(int i = 0; i < jarr.length(); i++) {
			JSONObject jo = jarr.getJSONObject(i);
			if(jo.getString("code").equals(partName)) {
				return jo.getDouble(partValue);
			}
		}
		}
		catch(Exception ex) {}
		
		return 0;
	}

	// Copies an order, taking distance units and the distance and time sums from the trip details
	Order copyWithDetails(Order source, JSONObject jobj) {
		// Fields not assigned here keep whatever the Order constructor gives them.
		Order order = new Order(source.orderId, parseTripValue(jobj, "distance", "units"), source.tariffId, source.cityId, source.price, source.zoneId);
		order.kind = source.kind;
		order.pickupTime = source.pickupTime;
		order.tollFee = source.tollFee;
		order.baseFare = parseTripValue(jobj, "distance", "sum");
		order.routeFare = parseTripValue(jobj, "time", "sum");
		order.scale = source.scale;
		order.minimumPrice = source.minimumPrice;
		order.additionalFee = source.additionalFee;
		order.waitingFee = source.waitingFee;
		order.parkingFee = source.parkingFee;
		order.areaRate = source.areaRate;
		order.trackPoints = source.trackPoints;
		order.gpsPoints = source.gpsPoints;
		order.timeFee = source.timeFee;
		return order;
	}
	
	// Builds the trip summary and opens it
	void showCurrentOrder()
	{
		TripTracker gps = getGpsManager();
		// Tracking is paused before the summary is built, so the summary reflects the trip at the
		// moment of the tap.
		gps.pause();
		
		Order order3 = gps.buildSummary();
		Driver user = getUser();
		// The detailed path applies only in mode 1, with connection state other than 4 and a
		// current order whose cost state is 1; it always returns after opening the check screen.
		if(activityMode == 1 && user.driverState.getConnectionState() != 4 && 
				user.orderQueue.current != null && user.orderQueue.current.getDriverCostState() == 1)
		{
			Float moneySum = user.orderQueue.current.getMoneySum();
			float cost = moneySum != null ? moneySum : 0;
			float totalCost = 0;
			if(user.orderQueue.current.getDriverCostTotals() != null) {
				// The money sum is ignored, and cost is set to 0, when the calc mode is 4 or cost
				// counting is not correct.
				if(user.orderQueue.current.getDriverCostTotals().getCostCalcMode() == 4 || ! user.orderQueue.current.correctCostCounting) {
					cost = 0;
				}
			}
			
			// Compute with second config if present
			DriverCostConfig cost2 = user.orderQueue.current.getContractorCostTotals();
			Order order4 = null;
			boolean contra = false;
			// With a contractor config, the tracker's tariff and rate are switched to the
			// contractor's, recomputed and summarised, then the driver tariff and saved rate are
			// restored and recomputed. The restore must come right after, or the live meter would
			// go on using the contractor tariff.
			if(cost2 != null) {
				float rate = gps.getCurrentRate();
				
				gps.costModel.setOrderTariff(cost2, user.orderQueue.current.getServiceTotals());
				gps.setCurrentRate(user.orderQueue.current.getContractorTotalCost());
				gps.recompute();
				order4 = gps.buildSummary();
				order4.kind = user.orderQueue.current.getDriverCostState();
				order4.applyRouteCosts(cost2, true);
				order4.rescaleAll();
				order4.calculateFareByRoute(order4.price, cost2, cost);
				order4.setScale(cost2.getCp());
				
				// Reset in GPS
				gps.costModel.setOrderTariff(user.orderQueue.current.getDriverCostTotals(), user.orderQueue.current.getServiceTotals());
				gps.setCurrentRate(rate);
				gps.recompute();
				
				if(ESTApp.instance.user.orderQueue.current.tripDetailsCopy != null) {
					try {
						// totalCost stays 0 when there is no trip details copy or its "total-cost"
						// cannot be read.
						totalCost = (float) ESTApp.instance.user.orderQueue.current.tripDetailsCopy.getDouble("total-cost");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			else {
				// Without a contractor config, the driver summary uses the adjusted money sum as
				// its total.
				totalCost = cost;
			}
			
			// The driver summary takes the order's cost state and route costs, then is rescaled
			// and fared against totalCost.
			order3.kind = user.orderQueue.current.getDriverCostState();
			
			order3.applyRouteCosts(user.orderQueue.current.getDriverCostTotals(), true);
	    	order3.rescaleAll();
		    order3.calculateFareByRoute(order3.price, user.orderQueue.current.getDriverCostTotals(), totalCost);
		    order3.setScale(user.orderQueue.current.getDriverCostTotals().getCp());
		    
		    // Use trip details for the full trip when available
		    if(user.orderQueue.current.getDriverCostTotals() != null && 
					user.orderQueue.current.getDriverCostTotals().getCostCalcMode() == 1 &&
							user.orderQueue.current.correctCostCounting &&
							user.orderQueue.current.tripDetails != null) {
		    	// In calc mode 1 with correct counting and trip details present, the driver
		    	// summary is rebuilt with distance and time figures from the details and fared
		    	// against the order's money sum.
		    	order3 = copyWithDetails(order3, user.orderQueue.current.tripDetails);
		    	order3.rescaleAll();
			    order3.calculateFareByRoute(order3.price, user.orderQueue.current.getDriverCostTotals(), 
			    		user.orderQueue.current.getMoneySum());
			    order3.setScale(user.orderQueue.current.getDriverCostTotals().getCp());
		    }
		    if(user.orderQueue.current.getContractorCostTotals() != null && 
					user.orderQueue.current.getContractorCostTotals().getCostCalcMode() == 1 &&
							user.orderQueue.current.correctCostCounting &&
							user.orderQueue.current.contractorTripDetails != null) {
		    	// The contractor summary is rebuilt from the driver summary (possibly already
		    	// rebuilt above) with the contractor's details; this branch needs contractor
		    	// totals, so cost2 is set here.
		    	order4 = copyWithDetails(order3, user.orderQueue.current.contractorTripDetails);
		    	order4.rescaleAll();
		    	order4.setScale(cost2.getCp());
		    }
		    
		    // contra is never set to true on this path.
		    getEstActivity().showCheckFragment(order3, order4, activityMode, contra, TransitionType.NoAnimation);
		    
		    return;
		}
	    
	    // Outside the detailed path the scale is fixed at 0.01, and the money sum is used only in
	    // mode 1, connection not 4, with a current order that has no trade.
	    order3.setScale(0.01);
	    
		if(activityMode == 1 && user.driverState.getConnectionState() != 4) 
		{
			if(user.orderQueue.current != null && ! user.orderQueue.current.hasTrade()) {
				order3.calculateFare(order3.price, user.driverInfo, user.orderQueue.current.getMoneySum());		
			}
		}
		
		getEstActivity().showCheckFragment2(order3, null, activityMode, false, TransitionType.NoAnimation);

	}
	
	public void showOrderCard(OrderRequest se)
	{
		getEstActivity().showOrder(se, copyInstance(), 1, TransitionType.Standard);		
	}
	
	void loadOrder(long orderId)
	{
		showProgress();
		// The progress indicator is hidden on both response and failure. A result code of 0 is
		// handled on the UI thread, any other code reopens a copy of this fragment with a back
		// transition, and a failure opens the side menu.
		sendRequest(new SetParkingRequest(orderId), new ResponseCallback() 
			{
				@Override
				public void onResponse(final CommandResult result)
				{
					hideProgress();
					runOnUi(new Runnable()	{
						@Override
						public void run()
						{
							if(result.getOk() == 0)
							{
								handleResponse(result);
							}
							else
							{
								// Reset
								getEstActivity().showFragmentOrBack(copyInstance(), TransitionType.Back);
							}
						}						
					});
				}
				
				@Override
				public void onFailure()
				{
					hideProgress();
					showSideMenu();
				}					
		});		
	}
	
	void flashSlider(boolean newState) {
		// The first state after view creation is only recorded and passed on, with no session
		// change or flash.
		if(lastSliderState == null) {
			onSliderStateChanged(newState);
			lastSliderState = newState;
			return;
		}
		
		// Repeated ticks with the same fix state do nothing; Boolean is compared to boolean by
		// value here.
		if(lastSliderState == newState) return;
		
		lastSliderState = newState;
		// A real change sets session state 6, notifies onSliderStateChanged and flashes the titles
		// background green, restoring it after one second if the view is still set.
		getEstApp().setSessionState(6);
		
		onSliderStateChanged(newState);
		
		titlesView.setBackgroundResource(R.drawable.slider_bg_green);
		
		Handler h = new Handler();
		h.postDelayed(new Runnable() { @Override public void run() {
				if(titlesView != null) {
					titlesView.setBackgroundResource(R.drawable.slider_bg);
				}
			}}, 1000);
	}

	/**
	 * Does nothing in this class; flashSlider calls it on every recorded state.
	 */
	void onSliderStateChanged(boolean newState) {}
	
	@Override
	public int getContentMode() {
		return 3;
	}
}
