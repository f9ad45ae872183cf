/*
 * Lets the user edit an order's down time and distance, recalculates its fare, and then returns to
 * the check screen. The arguments supply a primary Order, an optional secondary Order and an
 * activity mode. Text watchers on the two fields call recalculateFromDownTime or
 * recalculateWithSettings, which write fees and prices straight into those Order objects and show
 * the new total. validationFlags records which recalculation path has run; OK uses it to decide
 * whether the orders are marked confirmed and fixed-price, while cancel calls restoreState on
 * them. A valid down time lies between zoneId and zoneId plus the initial tariff id, inclusive.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import est.driver.ESTApp;
import app.driver.common.TextUtils2;
import app.driver.common.TransitionType;
import app.driver.common.Values;
import est.driver.json.DriverCostConfig;
import est.driver.json.OrderRequest;
import est.driver.model.Order;
import est.driver.model.ServiceOption;
import est.driver.plus.R;
import est.driver.user.Driver;

import org.json.JSONException;

public class CalculatorFragment extends BaseFragment {

	private EditText distanceField;
	private EditText downTimeField;
	private FrameLayout okButton, cancelButton, marginsFrame;
	private TextView rideTimeView, totalView;
	private ImageView warningIcon;
	private Order primaryResult;
	private Order secondaryResult;
	/**
	 * Bit set: RESULT1_VALIDATED is set after a valid down-time edit and RESULT2_VALIDATED
	 * whenever the distance path runs. Zero means neither path ran, so OK returns without
	 * confirming.
	 */
	private int validationFlags = 0;
	private static final int RESULT1_VALIDATED = 1;
	private static final int RESULT2_VALIDATED = 2;
	/**
	 * Result of the last down-time check; updateTextColors compares against it, so colors change
	 * only when validity flips.
	 */
	private boolean valid = true;
	private int activityMode;


	/**
	 * False when the current order has an include limit, which hides the total frame.
	 */
	private boolean showSummary;
	
	

	@Override
	public void navigateBack() {
		// Both orders are passed to restoreState before returning, because the recalculation
		// methods write into these same objects.
		primaryResult.restoreState();
		if(secondaryResult != null) {
			secondaryResult.restoreState();
		}
		returnToActivity();
	}

	@Override
	public BaseFragment createInstance() {
		return copyInstance();
	}

	@Override
	public BaseFragment newInstance() {
		return new CalculatorFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// With missing arguments, the base class navigation runs instead, and the order fields
		// stay null.
		if(isMissingState(args)) {
			super.navigateBack();
		}else {
			primaryResult = (Order) args.getSerializable("result");
			// "result2" is optional; when it is absent, secondaryResult is null and each later
			// step checks for that or skips it.
			if(args.containsKey("result2")) {
				secondaryResult = (Order) args.getSerializable("result2");
			}else {
				secondaryResult = null;
			}
			// Mode 1 is the only mode in which applyUserResults recomputes fares by route.
			activityMode = args.getInt("activityMode");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_wocalculator_v2, parent, false);
		OrderRequest order = getUser().orderQueue.current;
		
		// Without a current order, control goes straight back to the check screen and the view is
		// returned without wiring.
		if(order == null) {
			returnToActivity();
			return view;
		}
		
		showSummary = !order.hasIncludeLimit();
		
		distanceField = (EditText) view.findViewById(R.id.etDistance);
		downTimeField = (EditText) view.findViewById(R.id.etDownTime);
		warningIcon = (ImageView) view.findViewById(R.id.ivWarning);
		rideTimeView = (TextView) view.findViewById(R.id.tvRideTime);
		totalView = (TextView) view.findViewById(R.id.tvItogo);
		okButton = (FrameLayout) view.findViewById(R.id.flOk);
		cancelButton = (FrameLayout) view.findViewById(R.id.flCancel);
		marginsFrame = (FrameLayout) view.findViewById(R.id.topMarginsFrame);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOkClicked();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateBack();
			}
		});
		rideTimeView.setText(TextUtils2.formatDuration(getEstApp(), (int)primaryResult.orderId));
		totalView.setText(TextUtils2.formatMoneySpan(primaryResult.price));
		distanceField.setText(Values.formatShortDouble(primaryResult.distance));
		warningIcon.setVisibility(View.INVISIBLE);
		// The field shows tariffId plus zoneId, and recalculation stores the entered value minus
		// zoneId back into tariffId. For example, zone 5 and tariffId 10 show 15, and entering 15
		// keeps tariffId at 10.
		int downTime = primaryResult.tariffId + primaryResult.zoneId;
		downTimeField.setText(Integer.toString(downTime));
		// An out-of-range starting value is logged and clears valid before updateTextColors runs.
		if(!isValidDownTime(downTime)) {
			com.flurry.android.e.b(getEstActivity(), "Invalid down time value on FCheckCorrectV2 initialization");
			Log.d("FCheckCorrectV2", "Invalid down time value on FCheckCorrectV2 initialization");
			valid = false;
			updateTextColors(downTime);
		}
		downTimeField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{}

			@Override
			public void afterTextChanged(Editable s) 
			{
				onDownTimeChanged();
			}
		});
		distanceField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{}
			@Override
			public void afterTextChanged(Editable s)
			{
				recalculateAll();
			}
		});
		
		if(!showSummary) {
			view.findViewById(R.id.flSumm).setVisibility(View.GONE);
		}
		return view;
	}

	private void returnToActivity() {
		getEstActivity().showCheckFragment2(primaryResult, secondaryResult, activityMode, true, TransitionType.NoAnimation);
	}

	private void onDownTimeChanged() {
		int downTime = readDownTime();
		updateTextColors(downTime);
		valid = isValidDownTime(downTime);
		if(!valid) {
			return;
		}
		// Once the distance path has run, down-time edits also go through recalculateAll, so both
		// fields feed a single calculation.
		validationFlags |= RESULT1_VALIDATED;
		if((validationFlags & RESULT2_VALIDATED) != 0) {
			recalculateAll();
			return;
		}
		OrderRequest order = getUser().orderQueue.current;
		if(order == null) {
			returnToActivity();
			return;
		}
		// The primary order uses driver totals only when there is no secondary order; the
		// secondary order always uses them. The flag chooses the money sum or the trip details'
		// "total-cost" as the extra cost.
		recalculateFromDownTime(primaryResult, (secondaryResult == null));
		recalculateFromDownTime(secondaryResult, true);
	}

	private void updateTextColors(int downTime) {
		// Yellow marks a return to a valid value and red a move to an invalid one; both compare
		// against the old valid, so this must run before valid is updated.
		if(isValidDownTime(downTime)) {
			if(!valid) {
				downTimeField.setTextColor(getResources().getColor(R.color.color_text_yellow));
				totalView.setTextColor(getResources().getColor(R.color.color_text_yellow));
			}
		}else {
			if(valid) {
				downTimeField.setTextColor(getResources().getColor(R.color.color_text_red));
				totalView.setTextColor(getResources().getColor(R.color.color_text_red));
			}
		}
	}

	@Override
	public void applyActionBarPadding() {
		super.applyActionBarPadding();
		int pad = getActionBarHeight();
		marginsFrame.setPadding(0, pad, 0, 0);
	}

	private int readDownTime() {
		String time = downTimeField.getText().toString();
		// Empty text counts as 0; any other text goes to Integer.parseInt, which throws
		// NumberFormatException on non-numeric input.
		return time.length() > 0 ? Integer.parseInt(time) : 0;
	}

	private boolean isValidDownTime(int downTime) {
		// Inclusive range, e.g. zone 5 and initial tariff 10 allow 5..15.
		return (downTime <= (primaryResult.zoneId + primaryResult.getInitialTariffId())) && (downTime >= primaryResult.zoneId); 
	}

	private void recalculateFromDownTime(Order result, boolean driverTotals) {
		if(result == null) {
			return;
		}
		int zone = result.zoneId;
		int time = 0;
		String sTime = downTimeField.getText().toString();
		if(sTime.length() > 0) {
			time = Integer.parseInt(sTime);
			// time is the entered value minus the zone; empty text leaves time at 0 without
			// subtracting the zone.
			time -= zone;
		}
		double areaRoomTime = result.areaRate;
		if(result.items != null) {
			for(ServiceOption hl : result.items) {
				// The rate left after option rates, e.g. areaRate 10 with options of 2 and 3
				// leaves 5, so a time of 4 gives a waiting fee of 20 before rounding.
				areaRoomTime -= hl.fixedRate;
			}
		}
		result.tariffId = time;
		result.waitingFee = TextUtils2.roundTo((double)time * areaRoomTime, result.scale);

		if(result.items != null) {
			for(ServiceOption opt:result.items) {
				double surchargeB = (double)time * opt.fixedRate;
				double surchargeBDiff = surchargeB - opt.surchargeB;
				opt.surchargeB = surchargeB;
				// Each option's total is shifted by the change in its surcharge, so the rest of
				// that total is kept.
				opt.total += surchargeBDiff;
			}
		}
		double total;
		// If calculatedPrice differs from minimumPrice, the total comes from computeTotal;
		// otherwise it is rebuilt from the area rate plus the extra cost.
		boolean minimumChanged = result.calculatedPrice != result.minimumPrice;
		result.parkingFee = TextUtils2.roundTo(result.parkingFee, result.scale);
		if(minimumChanged) {
			total = result.computeTotal();
		}else {
			float extraCost = 0f;
			if(driverTotals) {
				Float moneySum = getUser().orderQueue.current.getMoneySum();
				extraCost = moneySum != null ? moneySum : 0f;
			}else if(ESTApp.instance.user.orderQueue.current.tripDetailsCopy != null) {
				try {
					extraCost = (float) ESTApp.instance.user.orderQueue.current.tripDetailsCopy.getDouble("total-cost");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// For example, zone 5, time 10, areaRate 2 and an extra cost of 30 give 15 × 2 + 30 =
			// 60.
			total = (double)(zone + time) * result.areaRate + extraCost;
		}
		result.price = total;
		double roundedPrice = TextUtils2.roundTo(total, result.multiplier);
		// The on-screen total is updated for each order passed in, so when there is a secondary
		// order its total replaces the primary's.
		totalView.setText(TextUtils2.formatMoneySpan(roundedPrice));
		result.roundedPrice = TextUtils2.roundTo(roundedPrice, result.multiplier);
		// Если при измененном простое итоговая стоимость меньше минимальной - то используем минимальную стоимость
		if(result.roundedPrice < result.calculatedPrice) {
			result.roundedPrice = TextUtils2.roundTo(result.calculatedPrice, result.multiplier);
		}
	}

	private void recalculateAll() {
		// Set before the null check, so even a bailout counts as the distance path having run.
		validationFlags |= RESULT2_VALIDATED;
		OrderRequest order = getUser().orderQueue.current;
		if(order == null) {
			returnToActivity();
			return;
		}
		// The primary order is priced with driver cost totals and the secondary with contractor
		// cost totals.
		recalculateWithSettings(primaryResult, order.getDriverCostTotals());
		recalculateWithSettings(secondaryResult, order.getContractorCostTotals());
	}

	private void recalculateWithSettings(Order result, DriverCostConfig costConfig) {
		if(result == null) {
			return;
		}
		int zone = result.zoneId;
		int time = 0;
		String sTime = downTimeField.getText().toString();
		if(sTime.length() > 0) {
			time = Integer.parseInt(sTime);
			time -= zone;
		}

		double areaRoomTime = time * result.areaRate;
		double areaRoomZone = zone * result.areaRate;

		// Waiting time and zone time are both charged at the full areaRate and rounded to the
		// order's scale.
		result.waitingFee = TextUtils2.roundTo(areaRoomTime, result.scale);
		result.parkingFee = TextUtils2.roundTo(areaRoomZone, result.scale);

		String sDistance = distanceField.getText().toString();
		double distance = sDistance.length() > 0 ? Double.parseDouble(sDistance) : 0.0;
		distance = TextUtils2.roundTo(distance, 0.1);
		// Only distance beyond timeFee is charged, e.g. 12.34 rounds to 12.3, and with timeFee 5
		// leaves 7.3.
		double distanceMulti = Math.max(0.0, distance - result.timeFee);
		// Minutes come from orderId / 60 rounded to 1, minus tollFee, the primary order's initial
		// tariff and cityId, with a floor of 0; the primary tariff is used even for the secondary
		// order.
		double timeMulti = Math.max(0.0, TextUtils2.roundTo((double)result.orderId / 60d, 1d) - result.tollFee - primaryResult.getInitialTariffId() - result.cityId);

		double distancePrice = distanceMulti * result.distanceRate;
		double timePrice = timeMulti * result.timeRate;
		
		distancePrice = TextUtils2.roundTo(distancePrice, result.scale);
		timePrice = TextUtils2.roundTo(timePrice, result.scale);
		
		// Only the larger of the distance and time prices is kept, and a tie goes to distance,
		// e.g. 146 against 90 gives baseFare 146 and routeFare 0.
		if(distancePrice >= timePrice) {
			result.baseFare = distancePrice;
			result.routeFare = 0;
		}else {
			result.baseFare = 0;
			result.routeFare = timePrice;
		}

		result.distance = distance;
		result.tariffId = time;
		// The cost config is optional; rescaleAll runs either way, and the scale is taken from the
		// config only when one exists.
		if(costConfig != null)
			result.applyRouteCosts(costConfig, false);
		result.rescaleAll();
		if(costConfig != null)
			result.setScale(costConfig.getCp());
		totalView.setText(TextUtils2.formatMoneySpan(result.price));
		if(result.roundedPrice < result.calculatedPrice) {
			result.roundedPrice = TextUtils2.roundTo(result.calculatedPrice, result.multiplier);
		}
	}

	private void onOkClicked() {
		// The toast shows the same inclusive bounds that isValidDownTime checks.
		if(!isValidDownTime(readDownTime())) {
			int minimum = primaryResult.zoneId;
			int maximum = primaryResult.zoneId + primaryResult.getInitialTariffId();
			Toast.makeText(getEstActivity(), getString(R.string.check_edit_idle_errorvalue, minimum, maximum), Toast.LENGTH_LONG).show();
		}else {
			applyUserResults();
			// The results are applied first; with no edits, the orders are returned without being
			// confirmed or marked fixed-price.
			if(validationFlags == 0) {
				returnToActivity();
			}else {
				saveAndReturn();
			}
		}
	}

	private void saveAndReturn() {
		primaryResult.confirmed = true;
		if(secondaryResult != null) {
			secondaryResult.confirmed = true;
		}
		// fixedPrice is set only when the distance path ran, which later stops
		// applyUserResults from recomputing the fare.
		if((validationFlags & RESULT2_VALIDATED) != 0)  {
			primaryResult.fixedPrice = true;
			if(secondaryResult != null)
				secondaryResult.fixedPrice = true;
		}
		getEstActivity().showCheckFragment2(primaryResult, secondaryResult, activityMode, true, TransitionType.NoAnimation);
	}

	private void applyUserResults() {
		Driver user = getUser();
		// Route-based recomputation requires mode 1, a connection state other than 4, a current
		// order and driver cost state 1. Otherwise the scale is set to 0.01 and calculateFare may
		// run.
		if(activityMode == 1
				&& user.driverState.getConnectionState() != 4
				&& user.orderQueue.current != null
				&& user.orderQueue.current.getDriverCostState() == 1) {
			DriverCostConfig costConfig = user.orderQueue.current.getContractorCostTotals();
			// Redistributes the price by route only when the distance path has not run and the
			// price is not fixed. With a secondary order, the primary uses the trip details'
			// "total-cost" and the secondary uses the money sum.
			if((validationFlags & RESULT2_VALIDATED) == 0 && !primaryResult.fixedPrice) {
				if(secondaryResult == null) {
					primaryResult.calculateFareByRoute(primaryResult.price, user.orderQueue.current.getDriverCostTotals(), user.orderQueue.current.getMoneySum());
				}else {
					float sumTolPlusParkingFee = 0f;
					if(ESTApp.instance.user.orderQueue.current.tripDetailsCopy != null) {
						try {
							sumTolPlusParkingFee = (float) ESTApp.instance.user.orderQueue.current.tripDetailsCopy.getDouble("total-cost");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					primaryResult.calculateFareByRoute(primaryResult.price, user.orderQueue.current.getDriverCostTotals(),
							sumTolPlusParkingFee
							);
					secondaryResult.calculateFareByRoute(secondaryResult.price, user.orderQueue.current.getContractorCostTotals(), user.orderQueue.current.getMoneySum());
				}
			}else {
				// Otherwise the prices are rebuilt from their components through computeTotal.
				double price = primaryResult.computeTotal();
				primaryResult.price = price;
				if(secondaryResult != null) {
					secondaryResult.price = secondaryResult.computeTotal();
				}
			}
			primaryResult.setScale(user.orderQueue.current.getDriverCostTotals().getCp());
			if(secondaryResult != null && user.orderQueue.current.getContractorCostTotals() != null) {
				secondaryResult.setScale(user.orderQueue.current.getContractorCostTotals().getCp());
			}
			// A second route pass runs only for cost calculation mode 1 with correct cost counting
			// on and trip details present.
			if(user.orderQueue.current.getDriverCostTotals() != null
					&& user.orderQueue.current.getDriverCostTotals().getCostCalcMode() == 1
					&& user.orderQueue.current.correctCostCounting
					&& user.orderQueue.current.tripDetails != null)
			{
				primaryResult.calculateFareByRoute(primaryResult.price, user.orderQueue.current.getDriverCostTotals(), user.orderQueue.current.getMoneySum());

				primaryResult.rescaleAll();
				primaryResult.setScale(user.orderQueue.current.getDriverCostTotals().getCp());
				if(user.orderQueue.current.getContractorCostTotals() != null
						&& user.orderQueue.current.contractorTripDetails != null)
				{
					// The secondary order is rescaled only when contractor totals and contractor
					// trip details both exist, using the contractor config read at the start.
					secondaryResult.rescaleAll();
					secondaryResult.setScale(costConfig.getCp());
				}
			}
		}else {
			primaryResult.setScale(0.01);
			if(activityMode == 1
					&& user.driverState.getConnectionState() != 4
					&& user.orderQueue.current != null && !user.orderQueue.current.hasIncludeLimit()) {
				// Outside route mode, the fare is computed from the driver info only when the
				// order has no include limit.
				primaryResult.calculateFare(primaryResult.price, user.driverInfo, user.orderQueue.current.getMoneySum());
			}
		}
	}

}
