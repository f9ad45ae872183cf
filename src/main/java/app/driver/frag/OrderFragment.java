/*
 * Shows the current order's pickup and destination addresses, its tariff, a pre-order countdown
 * block, and SMS and call status icons. onCreateView binds the views and calls refresh, which
 * reads getUserSession().orderQueue.current and runs bindOrderInfo, bindPreOrder and
 * bindStatusIcons in that order. A message with what equal to 18 repeats refresh. While the
 * fragment is resumed, a Timer posts bindPreOrder to the main thread every 20 seconds so that the
 * countdown keeps moving; onPause cancels that timer. Every binding method writes into view fields
 * that are set in onCreateView.
 */
package app.driver.frag;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.driver.common.HeaderTextView;
import app.driver.common.Values;
import est.driver.plus.R;
import est.driver.json.DriverCostConfig;
import est.driver.json.OrderRequest;
import est.driver.json.PdaAddress;
import est.driver.user.Driver;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Адреса заказа и статус заказа
 */
public class OrderFragment extends BaseFragment {
	/**
	 * Assigned in onCreateView; the bind methods use these views without null checks.
	 */
	HeaderTextView addressFrom;
	TextView fromExtra;
	TextView fromExtraSecond;
	TextView addressTo;

	ImageView tariffIcon;
	TextView tariffText;

	FrameLayout preOrderLayout;
	TextView timeToView;
	TextView timeHView;
	TextView timeToHView;
	TextView timeToMView;

	ImageView separator;

	ImageView smsIcon;
	ImageView callIcon;

	/**
	 * Created anew in each onResume, and cancelled and set to null in onPause, so at most one
	 * timer runs while the fragment is resumed.
	 */
	Timer timer;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.nf_zakaz_wo1, container, false);
		addressFrom = (HeaderTextView)result.findViewById(R.id.htvAdrFrom);
		fromExtra = (TextView)result.findViewById(R.id.tvAdrFromEx);
		fromExtraSecond = (TextView)result.findViewById(R.id.tvAdrFromEx2);
		addressTo = (TextView)result.findViewById(R.id.tvAdrTo);

		tariffIcon = (ImageView)result.findViewById(R.id.oli_iv_icon);
		tariffText = (TextView)result.findViewById(R.id.tvIcon);

		preOrderLayout = (FrameLayout)result.findViewById(R.id.flPreOrder);
		timeToView = (TextView)result.findViewById(R.id.tvTimeTo);
		timeHView = (TextView)result.findViewById(R.id.tvTimeH);
		timeToHView = (TextView)result.findViewById(R.id.tvTimeToH);
		timeToMView = (TextView)result.findViewById(R.id.tvTimeToM);

		separator = (ImageView)result.findViewById(R.id.ivSeparator);

		smsIcon = (ImageView)result.findViewById(R.id.sms);
		callIcon = (ImageView)result.findViewById(R.id.call);

		refresh();

		return result;
	}

	@Override
	public CharSequence getTitle() {
		return getString(R.string.taxo_slide_order);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The Handler is created on the thread that calls onResume, the main thread. The TimerTask
		// runs on the timer's own background thread, so it posts its view updates back through
		// this Handler.
		final Handler handler = new Handler();
		timer = new Timer();
		// The first tick comes after 20 seconds and then every 20 seconds; the values shown before
		// the first tick come from refresh in onCreateView.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Driver session = getUserSession();
						if (session == null) return;
						OrderRequest zakaz = session.orderQueue.current;
						if (zakaz == null) return;
						// Unlike refresh, the tick does not check the status code. Any exception
						// from bindPreOrder, for example from parsing the formatted time, is
						// swallowed on the main thread, and the next tick tries again.
						try {
							bindPreOrder(session, zakaz);
						} catch (Exception e) {
							// ошибки периодического обновления игнорируются
						}
					}
				});
			}
		}, 20000, 20000);

	}

	@Override
	public void onPause() {
		super.onPause();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Views are not cleared when there is no session, no order or a null status code; they keep
	 * their earlier content.
	 */
	void refresh()  // присвоить каждому TextView или HeaderTextView значение тек.  адреса из описания заказа
	{
		Driver session = getUserSession();
		if (session == null) return;

		OrderRequest zakaz = session.orderQueue.current;
		if (zakaz == null) return;

		if (zakaz.getStatusCode() == null) return;

		bindOrderInfo(zakaz);
		bindPreOrder(session, zakaz);
		bindStatusIcons(zakaz);
	}

	void bindOrderInfo(OrderRequest zakaz)
	{
		// Only the texts change here; the visibility of fromExtra stays as the layout set it, even
		// when the pickup address is missing.
		PdaAddress addr = zakaz.getPickupAddress();
		if (addr != null) {
			addressFrom.setText(Values.nullToEmpty(addr.getTitle()));
			fromExtra.setText(Values.nullToEmpty(addr.getText()));
		} else {
			addressFrom.setText("");
			fromExtra.setText("");
		}

		String extra2 = zakaz.getInfo();
		if (extra2 == null || extra2.length() == 0) {
			fromExtraSecond.setText("");
			fromExtraSecond.setVisibility(View.GONE);
		} else {
			fromExtraSecond.setVisibility(View.VISIBLE);
			fromExtraSecond.setText(Values.nullToEmpty(extra2));
		}


		// адреса назначения
		String s = "";
		PdaAddress[] destinations = zakaz.getDestinations();
		if (destinations != null) {
			boolean nonEmpty = false;
			// Joins the destinations the same way as AddressFragment: null entries are skipped,
			// and a bracketed extra is added only when it is longer than one character.
			for (PdaAddress addr2 : destinations) {
				if (addr2 != null) {
					if (nonEmpty) s += ", ";
					s += addr2.getTitle();
					String extra = addr2.getText();
					if (extra != null && extra.length() > 1)
						s += " (" + extra + ")";
					nonEmpty = true;
				}
			}
		}
		addressTo.setText(s);
		// INVISIBLE rather than GONE keeps the separator's space in the layout when there are no
		// destinations.
		separator.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);

		// тариф: название или иконка
		DriverCostConfig costConf = zakaz.getDriverCostTotals();
		// When cost totals exist, their name is shown as text instead of an icon. Otherwise the
		// icon is picked from the value of getState: each listed value selects its own drawable,
		// and any other value falls back to tarif_taksi.
		if (costConf != null) {
			tariffIcon.setVisibility(View.GONE);
			tariffText.setVisibility(View.VISIBLE);
			tariffText.setText(costConf.getName());
		} else {
			tariffIcon.setVisibility(View.VISIBLE);
			tariffText.setVisibility(View.GONE);
			int zakazTar = Values.unboxInt(zakaz.getState());
			if (zakazTar==8)
				tariffIcon.setImageResource(R.drawable.tarif_ekonom);
			else if (zakazTar==1)
				tariffIcon.setImageResource(R.drawable.tarif_taksi);
			else if (zakazTar==2)
				tariffIcon.setImageResource(R.drawable.tarif_cargo);
			else if (zakazTar==4)
				tariffIcon.setImageResource(R.drawable.tarif_tow);
			else if (zakazTar==11)
				tariffIcon.setImageResource(R.drawable.tarif_akcia);
			else if (zakazTar==15)
				tariffIcon.setImageResource(R.drawable.tarif_deshovoe);
			else if (zakazTar==14)
				tariffIcon.setImageResource(R.drawable.tarif_dvoika);
			else if (zakazTar==17)
				tariffIcon.setImageResource(R.drawable.tarif_super);
			else if (zakazTar==13)
				tariffIcon.setImageResource(R.drawable.tarif_troika);
			else if (zakazTar==12)
				tariffIcon.setImageResource(R.drawable.tarif_vederko);
			else if (zakazTar==9)
				tariffIcon.setImageResource(R.drawable.tarif_vip);
			else
				tariffIcon.setImageResource(R.drawable.tarif_taksi);
		}
	}

	/**
	 * The block is shown only when getTariffPrice unboxes to 1; any other value hides it and
	 * returns early. When shown, the block gets the pickup clock time as two two-digit fields and
	 * the remaining time in minutes or hours.
	 */
	void bindPreOrder(Driver session, OrderRequest zakaz)
	{
		int zakazTar = Values.unboxInt(zakaz.getTariffPrice());
		if (zakazTar != 1) { // только для предварительных
			preOrderLayout.setVisibility(View.GONE);
			return;
		}

		// getTripTimeLeft is divided by 1000 here and then by 60 below, so it is taken as
		// milliseconds and truncated to whole seconds.
		long dt = zakaz.getTripTimeLeft(session) / 1000;

		// до подачи

		Time when = new Time();
		// Time.set takes milliseconds, and the %H and %M formats give zero-padded two-digit
		// strings.
		when.set(zakaz.getTripTime(session));
		String valueStr1 = when.format("%H");
		String valueStr2 = when.format("%M");
		int valueHours = Integer.parseInt(valueStr1);
		int valueMins = Integer.parseInt(valueStr2);

		// Splitting the parsed values into digits keeps the leading zero. Example: 9:05 gives "09"
		// and "05", so h1=0, h2=9, m1=0, m2=5 are written as "09" and "05".
		int h1,h2,m1,m2;
		h1 = valueHours / 10;
		h2 = valueHours % 10;
		m1 = valueMins / 10;
		m2 = valueMins % 10;

		timeToHView.setText("" + h1 + h2);
		timeToMView.setText("" + m1 + m2);

		long minutes = dt / 60;
		// A negative remaining time, meaning the pickup time has passed, is shown as 0.
		if (minutes < 0) minutes = 0;

		String s;
		// Above 60 minutes, whole hours are shown, truncated, and the hour marker is made visible:
		// 150 minutes gives "2". Exactly 60 minutes still shows "60" with the marker hidden.
		if (minutes > 60) {
			s = Long.toString(minutes / 60);
			timeHView.setVisibility(View.VISIBLE);
		} else {
			s = Long.toString(minutes);
			timeHView.setVisibility(View.GONE);
		}
		timeToView.setText(s);

		// The block is made visible only after all of its texts are set.
		preOrderLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The SMS icon depends only on getSmsCount: each listed value maps to a drawable, and every
	 * other value gives the green icon. The detailed call indicator is used only when the status
	 * code is 2.
	 */
	void bindStatusIcons(OrderRequest zakaz)
	{
		// обновить СМС
		int smsCount = Values.unboxInt(zakaz.getSmsCount());
		switch (smsCount)
		{
			case 0:
			case 102:
				smsIcon.setImageResource(R.drawable.sms_disabled);
				break;
			case 100:
				smsIcon.setImageResource(R.drawable.sms_wait);
				break;
			case 2:
			case 16:
			case 101:
				smsIcon.setImageResource(R.drawable.sms_red);
				break;
			case 4:
			case 8:
				smsIcon.setImageResource(R.drawable.sms_yellow);
				break;
			default:	// если ни одно условие не сработало, то установим зелёного флажка
				smsIcon.setImageResource(R.drawable.sms_green);
				break;
		}

		// индикатор звонка
		int talkTime = Values.unboxInt(zakaz.getCostCount());
		int talkTimeStatus = Values.unboxInt(zakaz.getCostCountStatus());

		int zakazSt = Values.unboxInt(zakaz.getStatusCode());
		if (zakazSt == 2)
		{
			// When the status value is set, it wins over talkTime: status 7 gives phone_green_5
			// whatever talkTime is. When both are 0 the icon is hidden. When the status is 0 and
			// talkTime is 3, the icon is phone_red_3. A talkTime of 1 or any other unlisted value
			// gives phone_red_1.
			if (talkTime == 0 && talkTimeStatus == 0) {
				callIcon.setVisibility(View.GONE);
			} else {
				callIcon.setVisibility(View.VISIBLE);
				if (talkTimeStatus >= 5)
					callIcon.setImageResource(R.drawable.phone_green_5);
				else if (talkTimeStatus == 4)
					callIcon.setImageResource(R.drawable.phone_green_4);
				else if (talkTimeStatus == 3)
					callIcon.setImageResource(R.drawable.phone_green_3);
				else if (talkTimeStatus == 2)
					callIcon.setImageResource(R.drawable.phone_green_2);
				else if (talkTimeStatus == 1)
					callIcon.setImageResource(R.drawable.phone_green_none);
				else if (talkTime >= 5)
					callIcon.setImageResource(R.drawable.phone_red_5);
				else if (talkTime == 4)
					callIcon.setImageResource(R.drawable.phone_red_4);
				else if (talkTime == 3)
					callIcon.setImageResource(R.drawable.phone_red_3);
				else if (talkTime == 2)
					callIcon.setImageResource(R.drawable.phone_red_2);
				else
					callIcon.setImageResource(R.drawable.phone_red_1);
			}
		} else {
			// For every status code other than 2, the call icon is always shown as
			// phone_green_none.
			callIcon.setVisibility(View.VISIBLE);
			callIcon.setImageResource(R.drawable.phone_green_none);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// обновить содержимое View
		switch (msg.what) {
			// Code 18 rebinds the whole view from the current order; other codes do nothing.
			case 18:
				refresh();
				break;
			default:
				break;
		}
	}
}
