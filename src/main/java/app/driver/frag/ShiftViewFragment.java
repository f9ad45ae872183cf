/*
 * Shows one shift's details and lets the driver buy it. onCreate takes the Shift from the
 * arguments bundle under the key "shift", or navigates back when isMissingState rejects the
 * bundle. onCreateView binds the views, sends the left button to navigateBack and the right button
 * to buyShift, then calls fillShiftDetails. fillShiftDetails fills the views from the shift, the
 * signed-in driver's item store and the driver's currency. buyShift sends a BuyShift request
 * behind a progress indicator and leaves the screen when the server accepts it. All three steps
 * share the shift field, so fillShiftDetails and buyShift return early while it is null.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.driver.common.HeaderTextView;
import app.driver.common.ResponseCallback;
import app.driver.common.TransitionType;
import est.driver.json.BuyShift;
import est.driver.json.CommandResult;
import est.driver.json.SellShiftRequest;
import est.driver.json.Shift;
import est.driver.plus.R;
import est.driver.user.Currency;
import est.driver.user.Driver;

import java.util.ArrayList;

public class ShiftViewFragment extends BaseFragment {

    FrameLayout leftButton;
    FrameLayout rightButton;
    HeaderTextView shiftName;
    TextView timeToHoursText;
    TextView timeToMinutesText;
    TextView durationText;
    TextView durationUnitText;
    HeaderTextView costText;
    ImageView buyIcon;
    FrameLayout dateOneContainer;
    TextView dateOneText;
    FrameLayout dateTwoContainer;
    TextView dateTwoText;
    TextView currencyLeftText;
    TextView currencyRightText;

    /**
     * Set once in onCreate. It stays null when the arguments were rejected, which turns
     * fillShiftDetails and buyShift into no-ops.
     */
    Shift shift;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shift comes from the fragment arguments, not from savedInstanceState, so it is
        // whatever was attached with setArguments.
        Bundle savedState = getArguments();
        if (isMissingState(savedState)) {
            super.navigateBack();
            return;
        }
        shift = (Shift)savedState.getSerializable("shift");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.f_viewshift, container, false);

        leftButton = (FrameLayout)fragment.findViewById(R.id.vo_flLeftButton);
        rightButton = (FrameLayout)fragment.findViewById(R.id.vo_flRightButton);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            };
        });
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                buyShift();
            };
        });

        shiftName = (HeaderTextView)fragment.findViewById(R.id.tvShiftName);
        timeToHoursText = (TextView)fragment.findViewById(R.id.tvTimeToH);
        timeToMinutesText = (TextView)fragment.findViewById(R.id.tvTimeToM);
        durationText = (TextView)fragment.findViewById(R.id.tvDuration);
        durationUnitText = (TextView)fragment.findViewById(R.id.tvTimeH);
        buyIcon = (ImageView)fragment.findViewById(R.id.ivShiftBuy);
        dateOneContainer = (FrameLayout)fragment.findViewById(R.id.flShiftDate1);
        dateOneText = (TextView)fragment.findViewById(R.id.tvShiftDate1);
        dateTwoContainer = (FrameLayout)fragment.findViewById(R.id.flShiftDate2);
        dateTwoText = (TextView)fragment.findViewById(R.id.tvShiftDate2);
        costText = (HeaderTextView)fragment.findViewById(R.id.tvShiftCost);
        currencyLeftText = (TextView)fragment.findViewById(R.id.tvCurrencyLeft);
        currencyRightText = (TextView)fragment.findViewById(R.id.tvCurrencyRight);

        // Every view field above must already be bound, because fillShiftDetails writes to all of
        // them.
        fillShiftDetails();

        setupTitleBar(fragment, getString(R.string.actionbar_title_viewshift));

        return fragment;
    }

    /**
     * Needs both a driver and a shift, otherwise it leaves the views as inflated. It reads the
     * start time, duration, cost, up to two sale offers and the currency placement, and it decides
     * whether the buy button is visible.
     */
    void fillShiftDetails() {
        Driver driver = getUser();
        if(driver == null || shift == null)
            return;

        shiftName.setText(shift.getName());

        // The string form is split on ':', so "07:30" gives hours "07" and minutes "30". A null
        // string, or one with no colon, throws on the split or on time[1], and the fallback
        // formats the numeric start time with %H and %M instead.
        try {
            String time[] = shift.getStartDtStr().split(":");
            timeToHoursText.setText(time[0]);
            timeToMinutesText.setText(time[1]);
        }
        catch(Exception e) {
            Time startTime = new Time();
            startTime.set(shift.getStartDt());
            timeToHoursText.setText(startTime.format("%H"));
            timeToMinutesText.setText(startTime.format("%M"));
        }

        // Up to 24 is shown in hours. Longer durations are shown in whole days by integer
        // division, so 36 shows 1 day and 48 shows 2.
        if(shift.getDuration() <= 24) {
            durationText.setText(Integer.toString(shift.getDuration()));
            durationUnitText.setText(getString(R.string.time_hour));
        }
        else {
            durationText.setText(Integer.toString(shift.getDuration() / 24));
            durationUnitText.setText(getString(R.string.time_day));
        }

        // The coefficient is truncated toward zero by the int cast, so 2.9 is shown as 2.
        costText.setText(Integer.toString((int)shift.getCoefficient().floatValue()));

        // Sale offers linked to this shift's id. Only the first two are shown, in list order; with
        // none, the buy icon and both date boxes are hidden.
        ArrayList<SellShiftRequest> sellShiftOptions = driver.itemStore.findLinksByHolder(shift.getId());
        if(sellShiftOptions.size() == 0) {
            // Нет предложений о продаже смены
            buyIcon.setVisibility(View.INVISIBLE);
            dateOneContainer.setVisibility(View.INVISIBLE);
            dateTwoContainer.setVisibility(View.INVISIBLE);
        }
        else {
            // Отображаем иконку покупки
            buyIcon.setVisibility(View.VISIBLE);
            // Первое предложение
            SellShiftRequest req = sellShiftOptions.get(0);
            dateOneContainer.setVisibility(View.VISIBLE);
            Time reqStartTime = new Time();
            reqStartTime.set(req.getStartTime());
            String dateOne = reqStartTime.format("%d");
            // Time's %m gives a 1-based month such as "03", and subtracting 1 gives the 0-based
            // index into the months array (2 for March). Any result outside 0..11 falls back to
            // index 0.
            int monthNum = Integer.parseInt(reqStartTime.format("%m")) - 1;
            if(monthNum < 0 || monthNum > 11) monthNum = 0;
            String months[] = getResources().getStringArray(R.array.months);
            dateOneText.setText(dateOne + " " + months[monthNum]);

            // Второе
            if(sellShiftOptions.size() > 1) {
                req = sellShiftOptions.get(1);
                dateTwoContainer.setVisibility(View.VISIBLE);
                reqStartTime.set(req.getStartTime());
                String dateTwo = reqStartTime.format("%d");
                monthNum = Integer.parseInt(reqStartTime.format("%m")) - 1;
                if(monthNum < 0 || monthNum > 11) monthNum = 0;
                months = getResources().getStringArray(R.array.months);
                dateTwoText.setText(dateTwo + " " + months[monthNum]);
            }
            else dateTwoContainer.setVisibility(View.INVISIBLE);
        }
        // The buy button is visible only when getNsa is non-null and nonzero and there is at most
        // one sale offer. Two or more offers hide it.
        if(shift.getNsa() == null || shift.getNsa() == 0 || sellShiftOptions.size() > 1)
            rightButton.setVisibility(View.INVISIBLE);
        else
            rightButton.setVisibility(View.VISIBLE);

        Currency currency = driver.getCurrency();
        currencyLeftText.setText(currency.getSymbol());
        currencyRightText.setText(currency.getSymbol());
        // symbolAfterAmount 0 puts the symbol left of the cost and 1 puts it right. Any other
        // value hides both sides.
        currencyLeftText.setVisibility(currency.symbolAfterAmount == 0 ? View.VISIBLE : View.GONE);
        currencyRightText.setVisibility(currency.symbolAfterAmount == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Sends a buy request for the current shift id. Progress is shown first and is hidden on both
     * the failure and the response path.
     */
    public void buyShift() {
        if(shift == null)
            return;

        BuyShift requestBuyShift = new BuyShift(shift.getId());

        showProgress();
        sendRequest(requestBuyShift, new ResponseCallback() {
            @Override
            public void onFailure() {
                // After a transport failure the screen stays and the side menu is opened.
                hideProgress();
                showSideMenu();
            }

            @Override
            public void onResponse(CommandResult response) {
                hideProgress();
                // getOk 0 means the purchase was refused, and the response is shown with the
                // "impossible buy" title. Any other value leaves the screen.
                if(response.getOk() == 0)
                    handleResponseWithTitle(response, getEstActivity().getString(R.string.shift_impossiblebuy));
                else
                    navigateBack();
            }
        });
    }

    @Override
    public void navigateBack() {
        // Goes to backTarget with a back transition instead of popping a stack.
        getEstActivity().showFragmentOrBack(backTarget, TransitionType.Back);
    }

    @Override
    public BaseFragment createInstance() {
        return copyInstance();
    }

    @Override
    public BaseFragment newInstance() {
        return new ShiftViewFragment();
    }
}
