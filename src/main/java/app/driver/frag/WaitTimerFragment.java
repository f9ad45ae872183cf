/*
 * Shows a minutes:seconds flip clock of the time elapsed since waiting began for the current
 * order, together with SMS and call status icons and an area the driver can tap to call. onCreate
 * loads the start time from shared preferences and resets it when the stored order id differs from
 * the current order's service id, so the count survives re-creation of the fragment for the same
 * order. onCreateView binds sixteen digit views, draws the current value with showElapsed and sets
 * the icons. While the fragment is resumed, a Timer posts updateDigits every second, and
 * updateDigits animates only the digits that changed, through flipDigit. A tap to call goes
 * through PermissionRequester before callPhone starts an ACTION_CALL intent.
 */
package app.driver.frag;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import est.driver.ESTApp;
import est.driver.plus.R;
import est.driver.json.OrderRequest;
import est.driver.user.Driver;
import est.driver.user.GraphicSettings;
import est.driver.utils.PermissionRequester;
import app.driver.common.Values;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Фрагмент-экран ожидания заказа
 * Показывает таймер ожидания
 */
public class WaitTimerFragment extends BaseFragment {

	/**
	 * Four views per clock position, in position order: index*4+0 is the upper half, +1 the lower
	 * half, +2 the upper overlay, +3 the lower overlay. Positions are minutes tens, minutes units,
	 * seconds tens and seconds units.
	 */
	ImageView[] digitViews = new ImageView[16]; // цифры
	/**
	 * Holds the digit each position shows, or will show once its flip ends; flipDigit compares
	 * against it. Only entries 0 to 3 are used, one per position.
	 */
	int[] digitValues = new int[16]; // после анимации, там окажется это значение

	FrameLayout digitsContainer;
	FrameLayout callLayout;
	FrameLayout rootLayout;
	ImageView smsButton;
	ImageView callButton;

	/**
	 * Created in onCreate on the main thread; timer tasks post their view work through it.
	 */
	Handler handler;
	Timer timer;

	private PermissionRequester permissionHelper = null;

	/**
	 * Stored in milliseconds since the epoch, under the "woStage2StartTime" preference.
	 */
	long startTime = 0; // время начала отсчёта

	public WaitTimerFragment() {
		timer = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();

		// запомнить время старта этапа ожидания

		SharedPreferences sp = ESTApp.instance.getPrefs();
		String prevIdStr = sp.getString("woStage2IdStr", "");
		startTime = sp.getLong("woStage2StartTime", 0);

		Driver session = getUserSession();
		// With no session, the stored start time is kept. If that time is 0, the elapsed time
		// equals the whole current epoch time and the clock shows its 99:59 cap.
		if (session == null) return;

		OrderRequest zakaz = session.orderQueue.current;
		if (zakaz != null) {
			// The start time is reset when none is stored or when the current order's service id
			// differs from the stored id, so a new order starts counting from zero.
			if (startTime == 0 || !prevIdStr.equals(zakaz.getServiceId())) {
				startTime = System.currentTimeMillis();
				String idStr = zakaz.getServiceId();
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("woStage2IdStr", idStr);
				edit.putLong("woStage2StartTime", startTime);
				// commit writes synchronously, so the new start time is stored before the fragment
				// goes on.
				edit.commit();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View result = inflater.inflate(R.layout.nf_timer_wo2, container, false);

		digitViews[0] = (ImageView)result.findViewById(R.id.ivDigit11);
		digitViews[1] = (ImageView)result.findViewById(R.id.ivDigit12);
		digitViews[2] = (ImageView)result.findViewById(R.id.ivDigit11_up);
		digitViews[3] = (ImageView)result.findViewById(R.id.ivDigit12_down);
		digitViews[4] = (ImageView)result.findViewById(R.id.ivDigit21);
		digitViews[5] = (ImageView)result.findViewById(R.id.ivDigit22);
		digitViews[6] = (ImageView)result.findViewById(R.id.ivDigit21_up);
		digitViews[7] = (ImageView)result.findViewById(R.id.ivDigit22_down);
		digitViews[8] = (ImageView)result.findViewById(R.id.ivDigit31);
		digitViews[9] = (ImageView)result.findViewById(R.id.ivDigit32);
		digitViews[10] = (ImageView)result.findViewById(R.id.ivDigit31_up);
		digitViews[11] = (ImageView)result.findViewById(R.id.ivDigit32_down);
		digitViews[12] = (ImageView)result.findViewById(R.id.ivDigit41);
		digitViews[13] = (ImageView)result.findViewById(R.id.ivDigit42);
		digitViews[14] = (ImageView)result.findViewById(R.id.ivDigit41_up);
		digitViews[15] = (ImageView)result.findViewById(R.id.ivDigit42_down);
		digitsContainer = (FrameLayout)result.findViewById(R.id.flDigits);
		callLayout = (FrameLayout)result.findViewById(R.id.flCall);
		callLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If checkPermission returns true, the call starts at once. Otherwise callPhone
				// runs later from onRequestPermissionsResult, and only if the helper reports the
				// request as granted.
				if (permissionHelper.checkPermission())
					callPhone();
			}
		});
		smsButton = (ImageView)result.findViewById(R.id.sms);

		callButton = (ImageView)result.findViewById(R.id.call);
		rootLayout = (FrameLayout)result.findViewById(R.id.root);
		// The helper is created here, after the click listener above, and gets this fragment and
		// request code 124; onRequestPermissionsResult passes every result back to it.
		permissionHelper = new PermissionRequester(
				getContext(),
				rootLayout,
				this,
				Manifest.permission.CALL_PHONE,
				124
		);

		// The digits are set without animation so the clock is correct at once, and later flips
		// start from these values.
		showElapsed();
		refreshIcons();

		return result;
	}

	@Override
	public CharSequence getTitle() {
		return getString(R.string.taxo_slide_timer);
	}

	void refreshIcons() {
		Driver session = getUserSession();
		if (session == null) return;

		OrderRequest zakaz = session.orderQueue.current;
		if (zakaz == null) return;

		if (zakaz.getStatusCode() == null) return;

		// обновить состояние иконки звонка
		String phone = zakaz.getClientPhone();
		// A null or empty client phone hides the whole tap-to-call area, which is what keeps
		// callPhone from being reached with an empty number.
		if (phone == null || phone.length() == 0) {
			// Значит позвонить нельзя
			callLayout.setVisibility(View.GONE);
		} else {
			callLayout.setVisibility(View.VISIBLE);
		}
		// обновить СМС
		int smsCount = 0;
		if (zakaz.getSmsCount() != null)
			smsCount = zakaz.getSmsCount();
		// Same SMS mapping as OrderFragment: each listed value picks a drawable, and every other
		// value gives the green icon.
		switch (smsCount)
		{
			case 0:
			case 102:
				smsButton.setImageResource(R.drawable.sms_disabled);
				break;
			case 100:
				smsButton.setImageResource(R.drawable.sms_wait);
				break;
			case 2:
			case 16:
			case 101:
				smsButton.setImageResource(R.drawable.sms_red);
				break;
			case 4:
			case 8:
				smsButton.setImageResource(R.drawable.sms_yellow);
				break;
			default:	// если ни одно условие не сработало, то установим зелёного флажка
				smsButton.setImageResource(R.drawable.sms_green);
				break;
		}

		// индикатор звонка
		int talkTime = Values.unboxInt(zakaz.getCostCount());
		int talkTimeStatus = Values.unboxInt(zakaz.getCostCountStatus());

		int zakazSt = Values.unboxInt(zakaz.getStatusCode());
		// The detailed call indicator is used only for status codes 3 and 7. As in OrderFragment,
		// a set status value takes precedence over talkTime, and both being 0 hides the button.
		if (zakazSt == 3 || zakazSt == 7)
		{
			if (talkTime == 0 && talkTimeStatus == 0) {
				callButton.setVisibility(View.GONE);
			} else {
				callButton.setVisibility(View.VISIBLE);
				if (talkTimeStatus >= 5)
					callButton.setImageResource(R.drawable.phone_green_5);
				else if (talkTimeStatus == 4)
					callButton.setImageResource(R.drawable.phone_green_4);
				else if (talkTimeStatus == 3)
					callButton.setImageResource(R.drawable.phone_green_3);
				else if (talkTimeStatus == 2)
					callButton.setImageResource(R.drawable.phone_green_2);
				else if (talkTimeStatus == 1)
					callButton.setImageResource(R.drawable.phone_green_none);
				else if (talkTime >= 5)
					callButton.setImageResource(R.drawable.phone_red_5);
				else if (talkTime == 4)
					callButton.setImageResource(R.drawable.phone_red_4);
				else if (talkTime == 3)
					callButton.setImageResource(R.drawable.phone_red_3);
				else if (talkTime == 2)
					callButton.setImageResource(R.drawable.phone_red_2);
				else
					callButton.setImageResource(R.drawable.phone_red_1);
			}
		} else {
			// For every other status, the call button is shown as phone_green_none.
			callButton.setVisibility(View.VISIBLE);
			callButton.setImageResource(R.drawable.phone_green_none);
		}
	}

	void callPhone() {
		Driver session = getUserSession();
		if (session == null) return;

		OrderRequest zakaz = session.orderQueue.current;
		if (zakaz == null) return;

		if (zakaz.getClientPhone() == null) return;

		// The phone string goes into the tel: URI exactly as stored.
		String url = "tel:" + zakaz.getClientPhone();

		// ACTION_CALL dials directly, which is why the CALL_PHONE permission is checked before
		// this method is reached from a tap.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
		startActivity(intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		if (permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults))
			callPhone();
	}

	@Override
	public void onResume() {
		super.onResume();
		// цифровой таймер, обновляется раз в секунду
		timer = new Timer();
		// Each tick recomputes the display from startTime, so the clock follows wall time even if
		// fixed-rate scheduling delays or bunches runs.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateDigits();
					}
				});
			}
		}, 1000, 1000);
		// Icons are refreshed on every resume because the order may have changed while the
		// fragment was paused.
		refreshIcons();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (timer != null)
			timer.cancel();
		timer = null;
	}

	@Override
	public void handleMessage(Message msg) {
		// обновить содержимое View
		switch (msg.what) {
			case 18:
				refreshIcons();
				break;
			default:
				break;
		}
	}

	/**
	 * Rounds to the nearest second by adding 500 ms. Example: 125,400 ms gives 125 seconds, that
	 * is 2:05, shown as the digits 0, 2, 0, 5. From 100 minutes on, the clock stays at 99:59,
	 * which keeps every digit between 0 and 9.
	 */
	void showElapsed() // простой отсчёт
	{
		long deltaTime = System.currentTimeMillis() - startTime;
		if (deltaTime < 0) deltaTime = 0;

		long deltaSeconds = (deltaTime + 500) / 1000;
		int minutes, seconds;

		minutes = (int)(deltaSeconds / 60);
		seconds = (int)(deltaSeconds % 60);

		if (minutes > 99) {
			minutes = 99;
			seconds = 59;
		}

		int minutesH, minutesL, secondsH, secondsL;
		minutesH = minutes / 10;
		minutesL = minutes % 10;
		secondsH = seconds / 10;
		secondsL = seconds % 10;

		setDigitPair(0, minutesH);
		setDigitPair(1, minutesL);
		setDigitPair(2, secondsH);
		setDigitPair(3, secondsL);

		digitValues[0] = minutesH;
		digitValues[1] = minutesL;
		digitValues[2] = secondsH;
		digitValues[3] = secondsL;
	}

	/**
	 * Indexed by digit value 0 to 9, so callers must pass a single digit; the 99:59 cap and the
	 * seconds being below 60 guarantee that.
	 */
	int[] upDigitRes = {
		R.drawable.flip_t0_1,
		R.drawable.flip_t1_1,
		R.drawable.flip_t2_1,
		R.drawable.flip_t3_1,
		R.drawable.flip_t4_1,
		R.drawable.flip_t5_1,
		R.drawable.flip_t6_1,
		R.drawable.flip_t7_1,
		R.drawable.flip_t8_1,
		R.drawable.flip_t9_1
	};

	int[] downDigitRes = {
		R.drawable.flip_t0_2,
		R.drawable.flip_t1_2,
		R.drawable.flip_t2_2,
		R.drawable.flip_t3_2,
		R.drawable.flip_t4_2,
		R.drawable.flip_t5_2,
		R.drawable.flip_t6_2,
		R.drawable.flip_t7_2,
		R.drawable.flip_t8_2,
		R.drawable.flip_t9_2,
	};

	/**
	 * Puts the same digit on all four views of one position and hides both overlays, leaving a
	 * still digit, then records the value in digitValues.
	 */
	void setDigitPair(int index, int value) // 0..3
	{
		int base = index * 4;
		digitViews[base+0].setImageResource(upDigitRes[value]);
		digitViews[base+1].setImageResource(downDigitRes[value]);
		digitViews[base+2].setImageResource(upDigitRes[value]);
		digitViews[base+3].setImageResource(downDigitRes[value]);
		digitViews[base+2].setVisibility(View.INVISIBLE);
		digitViews[base+3].setVisibility(View.INVISIBLE);

		digitValues[index] = value;
	}

	void updateDigits() // красиво
	{
		if (digitViews == null) return;

		// при упрощённой графике цифры ставятся без анимации
		if (GraphicSettings.isPrimitiveGraphic()) {
			showElapsed();
			return;
		}

		// Same rounding and 99:59 cap as showElapsed, so both paths agree on every digit.
		long deltaTime = System.currentTimeMillis() - startTime;
		if (deltaTime < 0) deltaTime = 0;

		long deltaSeconds = (deltaTime + 500) / 1000;
		int minutes, seconds;

		minutes = (int)(deltaSeconds / 60);
		seconds = (int)(deltaSeconds % 60);

		if (minutes > 99) {
			minutes = 99;
			seconds = 59;
		}

		int minutesH, minutesL, secondsH, secondsL;
		minutesH = minutes / 10;
		minutesL = minutes % 10;
		secondsH = seconds / 10;
		secondsL = seconds % 10;

		// Each position is checked on its own; positions whose digit has not changed return at
		// once without animating.
		flipDigit(0, minutesH);
		flipDigit(1, minutesL);
		flipDigit(2, secondsH);
		flipDigit(3, secondsL);
	}

	/**
	 * Before the animation, the overlays at base+2 and base+3 show the old digit while the upper
	 * half behind them already gets the new one. flipOut runs on the upper overlay; when it ends,
	 * the lower half gets the new digit and runs flipIn; when that ends, the lower overlay is
	 * hidden.
	 */
	void flipDigit(int index, final int finalValue) // переключить на указанную цифру, если она ещё не там
	{
		// digitValues[index] changes only when flipIn ends, so a tick that arrives while a flip is
		// still running compares against the old value.
		if (finalValue == digitValues[index]) return;

		// Both animations are loaded again for every flip, so each flip has its own listeners
		// holding its own base and finalValue.
		final Animation flipOut = AnimationUtils.loadAnimation(ESTApp.instance, R.anim.flip_hide);
		final Animation flipIn = AnimationUtils.loadAnimation(ESTApp.instance, R.anim.flip_show);

		final int base = index * 4;

		int oldValue = digitValues[index];

		// часть "1"
		digitViews[base+2].setImageResource(upDigitRes[oldValue]);
		digitViews[base+2].setVisibility(View.VISIBLE);
		digitViews[base+0].setImageResource(upDigitRes[finalValue]);
		// часть "2"
		digitViews[base+3].setImageResource(downDigitRes[oldValue]);
		digitViews[base+3].setVisibility(View.VISIBLE);

		flipOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				digitViews[base+2].setVisibility(View.INVISIBLE);
				digitViews[base+1].setImageResource(downDigitRes[finalValue]);
				digitViews[base+1].startAnimation(flipIn);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		flipIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				digitViews[base+3].setVisibility(View.INVISIBLE);
				// The new value is recorded only here, after the whole flip has finished.
				digitValues[index] = finalValue;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		// запуск
		digitViews[base+2].startAnimation(flipOut);
	}
}
