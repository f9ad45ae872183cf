/*
 * Shows the running trip's tariff terms and the extra services of the current order. onCreateView
 * binds the text views, hides the order cost block and calls updateTariff, which handleMessage
 * repeats on message code 18. updateTariff fills the prepaid minimum and three price totals from
 * the GPS tracker's cost model. renderAddServices then rebuilds one row per service from scratch.
 * A row is highlighted when its code is among the address list's picked names or its acronym entry
 * is automatic. Highlighted rows get white text and yellow price spans; the others get dark red.
 */
package app.driver.frag;

import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.driver.common.TextUtils2;
import app.driver.common.Values;
import est.driver.model.ServiceOption;
import est.driver.gps.storage.TripTracker;
import est.driver.json.OrderRequest;
import est.driver.plus.R;
import est.driver.user.Driver;
import est.driver.utils.AcronymDictionary;

import java.util.ArrayList;
import java.util.Set;

public class TariffFragment extends BaseFragment
{
	TextView minimalkaView;
	TextView minKmView;
	TextView minTimeView;
	TextView kmView;
	TextView timeView;
	TextView linkView;
	TextView idleTimeView;

	LinearLayout addServicesContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.block_view_order_tarif_2, container, false);

		minimalkaView = (TextView) v.findViewById(R.id.tvTarifMinimalka);
		minKmView = (TextView) v.findViewById(R.id.tvTarifMinKm);
		minTimeView = (TextView) v.findViewById(R.id.tvTarifMinTime);
		kmView = (TextView) v.findViewById(R.id.tvTarifKm);
		timeView = (TextView) v.findViewById(R.id.tvTarifTime);
		linkView = (TextView) v.findViewById(R.id.tvLinkOrAnd);
		idleTimeView = (TextView) v.findViewById(R.id.tvIdleTimeCost);

		v.findViewById(R.id.flOrderCost).setVisibility(View.GONE);

		addServicesContainer = (LinearLayout) v.findViewById(R.id.llAddServicesContainer);

		updateTariff();
		return v;
	}

	@Override
	public CharSequence getTitle()
	{
		return getString(R.string.taxo_slide_tarif);
	}

	void updateTariff()
	{
		if (getUserSession() == null) return;

		TripTracker gpsState = getGpsState();
		if (gpsState == null) return;

		minimalkaView.setText(TextUtils2.formatMoneySpan(gpsState.costModel.getPrepayTotal()));
		// Distance is stored in metres and time in seconds, and both are divided before
		// formatting: 2500 m becomes 2.5 km and 90 s becomes 1.5 min.
		minKmView.setText(Values.formatShortDouble(((double) gpsState.costModel.prepayDistanceM) / 1000d) + " " + getString(R.string.bt_km));
		minTimeView.setText(Values.formatShortDouble(((double) gpsState.costModel.prepayTimeS) / 60d) + " " + getString(R.string.bt_min));
		kmView.setText(TextUtils2.formatMoneySpan(gpsState.costModel.getPriceATotal()));
		timeView.setText(TextUtils2.formatMoneySpan(gpsState.costModel.getPriceBTotal()));
		idleTimeView.setText(TextUtils2.formatMoneySpan(gpsState.costModel.getPriceCTotal()));

		// When pricesValid is set, the or string joins the prices; otherwise the and string does.
		if (gpsState.costModel.pricesValid)
		{
			linkView.setText(R.string.or);
		} else
		{
			linkView.setText(R.string.and);
		}

		renderAddServices();
	}


	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {

			case 18:
				updateTariff();
				break;

			default: break;
		}
	}

	void renderAddServices()
	{
		LayoutInflater inflater = LayoutInflater.from(addServicesContainer.getContext());

		// Old rows are removed first so repeated updates do not stack duplicates.
		addServicesContainer.removeAllViews();

		Driver driver = getUserSession();
		// The session is not null-checked here; updateTariff checks it before calling.
		OrderRequest order = driver.orderQueue.current;
		if (order == null)
		{
			addServicesContainer.setVisibility(View.GONE);
			return;
		}

		ArrayList<ServiceOption> services = order.getServicesCopy();
		if (services == null || services.size() == 0)
		{
			addServicesContainer.setVisibility(View.GONE);
			return;
		}

		addServicesContainer.setVisibility(View.VISIBLE);

		int n = 0;
		Set<String> codes = driver.addressList.getPickedNames();
		for (ServiceOption option: services)
		{
			n++;

			// The automatic acronym flag can only turn highlighting on, never off.
			boolean highlighted = codes.contains(option.code);

			// is highlighted by acronym dictionary
			AcronymDictionary.AcronymEntry acronym = AcronymDictionary.get(option.code);
			if (acronym.isAuto)
			{
				highlighted = true;
			}

			ViewGroup itemLayout = (ViewGroup) inflater.inflate(R.layout.item_fare_add_service, addServicesContainer, false);
			TextView nameView = (TextView) itemLayout.findViewById(R.id.tvAddServiceName);
			TextView countView = (TextView) itemLayout.findViewById(R.id.tvNmbr);
			TextView descrView = (TextView) itemLayout.findViewById(R.id.tvDescr);
			TextView costView = (TextView) itemLayout.findViewById(R.id.tvCost);
			View separator = itemLayout.findViewById(R.id.flSeparator);
			ImageView iconView = (ImageView) itemLayout.findViewById(R.id.ivIcon);

			nameView.setText(AcronymDictionary.resolveName(option.code).toUpperCase());
			iconView.setImageResource(option.iconFor(highlighted ? 0 : 2));
			// A quantity of 0 or 1 hides the count; 2 or more shows it as a number.
			if (option.quantity < 2)
			{
				countView.setVisibility(View.GONE);
			} else
			{
				countView.setVisibility(View.VISIBLE);
				countView.setText("" + option.quantity);
			}

			countView.setTextColor(highlighted ? 0xFFFFFFFF : 0xFF881E10);
			nameView.setTextColor(highlighted ? 0xFFFFFFFF : 0xFF881E10);

			double byDistance = option.distanceRate;
			double byTime = option.durationRate;
			double fixed = option.fixedRate;

			String byDistanceStr = null, byTimeStr = null, fixedStr = null;
			if (byDistance > 0.0)
			{
				// Whole amounts get 0 decimals and fractional ones get 1: 5.0 uses 0 places, 5.5
				// uses 1.
				byDistanceStr = TextUtils2.formatAmount(byDistance, ((long) byDistance == byDistance) ? 0 : 1).toUpperCase();
			}

			if (byTime > 0.0)
			{
				byTimeStr = TextUtils2.formatAmount(byTime, ((long) byTime == byTime) ? 0 : 1).toUpperCase();
			}

			if (fixed > 0.0)
			{
				fixedStr = TextUtils2.formatAmount(fixed, ((long) fixed == fixed) ? 0 : 1).toUpperCase();
			}

			// Each start/end pair marks the plus sign and amount of one description part; -1 means
			// that part is absent.
			int km_start = -1, km_end = -1;
			int time_start = -1, time_end = -1;
			int fixed_start = -1, fixed_end = -1;
			StringBuilder sb = new StringBuilder();
			if (byDistanceStr != null)
			{
				km_start = 0;
				// The end is one past the amount because the plus sign comes first: amount "12"
				// gives the span 0 to 3, covering "+12".
				km_end = byDistanceStr.length() + 1;
				sb.append("+").append(byDistanceStr).append("/КМ").append(" ");
			}

			if (byTimeStr != null)
			{
				// Later parts start where the text so far ends: after "+12/КМ " (7 characters), a
				// time amount "3" spans 7 to 9.
				time_start = sb.length();
				time_end = sb.length() + 1 + byTimeStr.length();
				sb.append("+").append(byTimeStr).append("/МИН").append(" ");
			}

			if (fixedStr != null)
			{
				fixed_start = sb.length();
				fixed_end = sb.length() + 1 + fixedStr.length();
				// Being the last part, it has no trailing space.
				sb.append("+").append(fixedStr).append("/МИН ОЖИДАНИЯ");
			}

			if (sb.length() > 0)
			{
				SpannableString spannableString = new SpannableString(sb.toString());
				if (highlighted)
				{
					if (km_start >= 0)
					{
						spannableString.setSpan(new ForegroundColorSpan(0xFFF8BA34), km_start, km_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}

					if (time_start >= 0)
					{
						spannableString.setSpan(new ForegroundColorSpan(0xFFF8BA34), time_start, time_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}

					if (fixed_start >= 0)
					{
						spannableString.setSpan(new ForegroundColorSpan(0xFFF8BA34), fixed_start, fixed_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				} else
				{
					// Unhighlighted rows color the whole description dark red instead of adding
					// spans.
					descrView.setTextColor(0xFF881E10);
				}

				descrView.setText(spannableString);
				descrView.setVisibility(View.VISIBLE);
			} else
			{
				descrView.setVisibility(View.GONE);
			}

			if (!highlighted)
			{
				costView.setTextColor(0xFF881E10);
			}
			costView.setText(TextUtils2.formatMoneySpan(option.basePrice));

			// n counts from 1, so only the last row hides its separator.
			if (n == services.size()) separator.setVisibility(View.GONE);

			addServicesContainer.addView(itemLayout);
		}

	}
}
